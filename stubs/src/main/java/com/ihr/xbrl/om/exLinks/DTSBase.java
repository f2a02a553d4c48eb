// Replacement for the XBRL object-model library's DTSBase, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * A base set key: the element name of an extended link (its linkbase type) and its role. Relationships in links with
 * the same key form one network.
 */
public class DTSBase {
	private final QName linkbaseType;
	private final XBRLRoleType role;

	public DTSBase(QName linkbaseType, XBRLRoleType role) {
		this.linkbaseType = linkbaseType;
		this.role = role;
	}

	public QName getLinkbaseType() {
		return linkbaseType;
	}

	public XBRLRoleType getRole() {
		return role;
	}

	private String roleURI() {
		return role == null ? null : role.getRoleAndArcroleURI();
	}

	/**
	 * True when the relationship is in a link of this base.
	 */
	public boolean contains(XBRLRelationship r) {
		return equals(r.getBase());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DTSBase && linkbaseType.equals(((DTSBase) o).linkbaseType) && Objects.equals(roleURI(), ((DTSBase) o).roleURI());
	}

	@Override
	public int hashCode() {
		return linkbaseType.hashCode() * 31 + Objects.hashCode(roleURI());
	}

	@Override
	public String toString() {
		return linkbaseType + " " + roleURI();
	}
}
