// Replacement for the XBRL object-model library's ReferenceLinkbase, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import javax.xml.namespace.QName;

/**
 * The reference links (link:referenceLink).
 */
public class ReferenceLinkbase extends XBRLExtendedLink {
	/** The element of these links. */
	public static final QName lbType = new QName(XBRLLinkbase.LINK_NS, "referenceLink", "link");
	/** The arc of these links. */
	public static final QName standard_arc = new QName(XBRLLinkbase.LINK_NS, "referenceArc", "link");
	/** The resource of these links. */
	public static final QName lbResource = new QName(XBRLLinkbase.LINK_NS, "reference", "link");

	/**
	 * A link read from a linkbase.
	 */
	public ReferenceLinkbase(DTSContainer container) {
		super(container);
	}

	/**
	 * A new link with the role, added to the linkbase when one is given.
	 */
	public ReferenceLinkbase(XBRLLinkbase lb, XBRLRoleType role) {
		super(lb, lbType, role, containerOf(lb, role));
	}
}
