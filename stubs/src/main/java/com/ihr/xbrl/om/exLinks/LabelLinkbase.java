// Replacement for the XBRL object-model library's LabelLinkbase, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import javax.xml.namespace.QName;

/**
 * The label links (link:labelLink).
 */
public class LabelLinkbase extends XBRLExtendedLink {
	/** The element of these links. */
	public static final QName lbType = new QName(XBRLLinkbase.LINK_NS, "labelLink", "link");
	/** The arc of these links. */
	public static final QName standard_arc = new QName(XBRLLinkbase.LINK_NS, "labelArc", "link");
	/** The resource of these links. */
	public static final QName lbResource = new QName(XBRLLinkbase.LINK_NS, "label", "link");

	/**
	 * A link read from a linkbase.
	 */
	public LabelLinkbase(DTSContainer container) {
		super(container);
	}

	/**
	 * A new link with the role, added to the linkbase when one is given.
	 */
	public LabelLinkbase(XBRLLinkbase lb, XBRLRoleType role) {
		super(lb, lbType, role, containerOf(lb, role));
	}
}
