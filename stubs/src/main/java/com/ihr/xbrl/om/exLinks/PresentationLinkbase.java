// Replacement for the XBRL object-model library's PresentationLinkbase, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import javax.xml.namespace.QName;

/**
 * The presentation links (link:presentationLink).
 */
public class PresentationLinkbase extends XBRLExtendedLink {
	/** The element of these links. */
	public static final QName lbType = new QName(XBRLLinkbase.LINK_NS, "presentationLink", "link");
	/** The arc of these links. */
	public static final QName standard_arc = new QName(XBRLLinkbase.LINK_NS, "presentationArc", "link");
	/** The preferredLabel attribute of presentation arcs. */
	public static final QName preferredLabel = new QName("preferredLabel");

	/**
	 * A link read from a linkbase.
	 */
	public PresentationLinkbase(DTSContainer container) {
		super(container);
	}

	/**
	 * A new link with the role, added to the linkbase when one is given.
	 */
	public PresentationLinkbase(XBRLLinkbase lb, XBRLRoleType role) {
		super(lb, lbType, role, containerOf(lb, role));
	}
}
