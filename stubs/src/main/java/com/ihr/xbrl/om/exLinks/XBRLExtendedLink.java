// Replacement for the XBRL object-model library's XBRLExtendedLink, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * An extended link (xlink:type="extended") holding resources, locators and arcs. Each kind names its element
 * (lbType), its arc (standard_arc) and, where it has one, its resource (lbResource).
 */
public class XBRLExtendedLink extends XMLFragment {
	public static final QName XLINK_TYPE = new QName(XLINK_NS, "type", "xlink");
	public static final QName XLINK_ROLE = new QName(XLINK_NS, "role", "xlink");
	public static final QName XLINK_LABEL = new QName(XLINK_NS, "label", "xlink");

	private final Set<String> labels = new HashSet<String>();

	/**
	 * An extended link read from a linkbase.
	 */
	public XBRLExtendedLink(DTSContainer container) {
		super(container);
	}

	/**
	 * A new extended link of the kind named lbType with the role, added to the linkbase when one is given.
	 */
	protected XBRLExtendedLink(XBRLLinkbase lb, QName lbType, XBRLRoleType role, DTSContainer container) {
		super(container, lbType);
		addAttribute(XLINK_TYPE, "extended");
		addAttribute(XLINK_ROLE, role.getRoleAndArcroleURI());
		if (lb != null) {
			lb.getDocumentRootNode().addExtendedLink(this);
		}
	}

	protected static DTSContainer containerOf(XBRLLinkbase lb, XBRLRoleType role) {
		return lb != null ? lb.getContainer() : role.getContainer();
	}

	public String getRole() {
		return getAttributeValue(XLINK_ROLE);
	}

	/**
	 * The role type of the link's role in the DTS, or null.
	 */
	public XBRLRoleType getRoleType() {
		List<XBRLRoleType> list = getContainer().getRoleType(getRole());
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The element name of this link.
	 */
	public QName getLinkbaseType() {
		return getNodeName();
	}

	public Iterator<XBRLResource> getResources() {
		List<XBRLResource> list = new ArrayList<XBRLResource>();
		for (XMLFragment f : getChildren()) {
			if (f instanceof XBRLResource) {
				list.add((XBRLResource) f);
			}
		}
		return list.iterator();
	}

	/**
	 * The document this link is in.
	 */
	public XBRLDocument getParentDocument() {
		return (XBRLDocument) getDocument();
	}

	public URI getContainerDocumentURI() {
		return getDocumentURI();
	}

	/**
	 * A new xlink:label for this link, from the wanted text, not used by another of its resources or locators.
	 */
	public String newLabel(String wanted) {
		for (XMLFragment f : getChildren()) {
			String l = f.getAttributeValue(XLINK_LABEL);
			if (l != null) {
				labels.add(l);
			}
		}
		String label = wanted;
		for (int n = 2; labels.contains(label); n++) {
			label = wanted + "_" + n;
		}
		labels.add(label);
		return label;
	}

	/**
	 * The elements that the xlink:label stands for in this link: its resources with the label, and the targets of its
	 * locators with the label that can be resolved.
	 */
	public List<XMLFragment> getLabelTargets(String label) {
		List<XMLFragment> list = new ArrayList<XMLFragment>();
		for (XMLFragment f : getChildren()) {
			if (label.equals(f.getAttributeValue(XLINK_LABEL))) {
				if (f instanceof XBRLLocator) {
					XMLFragment t = ((XBRLLocator) f).getTarget();
					if (t != null) {
						list.add(t);
					}
				} else if ("resource".equals(f.getAttributeValue(XLINK_TYPE))) {
					list.add(f);
				}
			}
		}
		return list;
	}
}
