// Replacement for the XBRL object-model library's XBRLRoleType, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;

import javax.xml.namespace.QName;

/**
 * A role type (link:roleType).
 */
public class XBRLRoleType extends AbstractRoleType implements Comparable<XBRLRoleType> {
	public static final QName ROLE_TYPE = new QName("http://www.xbrl.org/2003/linkbase", "roleType", "link");

	public XBRLRoleType(DTSContainer container) {
		super(container, ROLE_TYPE, "roleURI");
	}

	public static XBRLRoleType make(DTSContainer container) {
		return new XBRLRoleType(container);
	}

	/**
	 * Adds the role type under the element (in a schema, it goes to the appinfo), with a new id when it has none, so
	 * that the linkbases using the role can refer to it (link:roleRef).
	 */
	public void setRawParentXBRL(XMLFragment parent) {
		parent.addChild(this);
		if (getId() == null) {
			addAttribute(ID, generateId());
		}
	}

	@Override
	public int compareTo(XBRLRoleType other) {
		return String.valueOf(getRoleAndArcroleURI()).compareTo(String.valueOf(other.getRoleAndArcroleURI()));
	}
}
