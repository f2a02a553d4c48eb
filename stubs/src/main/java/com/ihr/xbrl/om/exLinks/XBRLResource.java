// Replacement for the XBRL object-model library's XBRLResource, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLDocumentImpl;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A resource (xlink:type="resource") of an extended link. It gets its xlink:label from the link it is made for; it is
 * in the link once attached (at once, or by setRawParentXBRL or by a relationship that uses it).
 */
public class XBRLResource extends XMLFragment {
	private XBRLExtendedLink link;

	/**
	 * A resource read from a linkbase.
	 */
	public XBRLResource(DTSContainer container) {
		super(container);
	}

	/**
	 * A new resource named nodeName for the link, attached to it at once when attach is set.
	 */
	public XBRLResource(XBRLExtendedLink link, QName nodeName, boolean attach) {
		super(link.getContainer(), nodeName);
		this.link = link;
		addAttribute(XBRLExtendedLink.XLINK_TYPE, "resource");
		addAttribute(XBRLExtendedLink.XLINK_LABEL, link.newLabel(nodeName.getLocalPart()));
		if (attach) {
			link.addChild(this);
		}
	}

	/**
	 * The link the resource was made for or is in.
	 */
	public XBRLExtendedLink getLink() {
		return getParent() instanceof XBRLExtendedLink ? (XBRLExtendedLink) getParent() : link;
	}

	/**
	 * Attaches the resource to the link (with a label of its own there).
	 */
	public void setRawParentXBRL(XBRLExtendedLink parent) {
		if (getParent() == parent) {
			return;
		}
		if (parent != link) {
			addAttribute(XBRLExtendedLink.XLINK_LABEL, parent.newLabel(getNodeName().getLocalPart()));
		}
		link = parent;
		parent.addChild(this);
	}

	/**
	 * The attributes but the xlink:label, which names the resource within its link rather than being one of its
	 * properties: resources with the same properties have the same attributes.
	 */
	@Override
	public Iterator<XBRLAttribute> getAttributes() {
		List<XBRLAttribute> list = new ArrayList<XBRLAttribute>();
		for (Iterator<XBRLAttribute> i = super.getAttributes(); i.hasNext();) {
			XBRLAttribute a = i.next();
			if (!XBRLExtendedLink.XLINK_LABEL.equals(a.getNodeName())) {
				list.add(a);
			}
		}
		return list.iterator();
	}

	public String getLabel() {
		return getAttributeValue(XBRLExtendedLink.XLINK_LABEL);
	}

	/**
	 * Sets the id; a resource made for a link but not attached yet is checked against the ids of the link's document.
	 */
	@Override
	public void setId(String id) throws XBRLInconsistentDTSException {
		XMLDocumentImpl doc = getDocument() == null && link != null ? link.getDocument() : null;
		XMLFragment other = doc == null || id == null ? null : doc.getElementById(id);
		if (other != null && other != this) {
			throw new XBRLInconsistentDTSException("The id '" + id + "' is already used in " + doc);
		}
		super.setId(id);
	}

	/**
	 * Sets the xlink:role; null leaves the resource without one.
	 */
	public void setRoleType(XBRLRoleType role) {
		if (role == null) {
			removeAttribute(XBRLExtendedLink.XLINK_ROLE);
		} else {
			addAttribute(XBRLExtendedLink.XLINK_ROLE, role.getRoleAndArcroleURI());
		}
	}

	/**
	 * The role type of the resource's xlink:role in the DTS; null when it has no role.
	 */
	public XBRLRoleType getRoleType() {
		String role = getAttributeValue(XBRLExtendedLink.XLINK_ROLE);
		if (role == null) {
			return null;
		}
		List<XBRLRoleType> list = getContainer().getRoleType(role);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Makes the resource's content its text value alone (no child elements).
	 */
	public void setSimpleType() {
		for (XMLFragment f : getChildren()) {
			removeChild(f);
		}
	}
}
