// Replacement for the XBRL object-model library's DefinitionLinkbase, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import javax.xml.namespace.QName;

/**
 * The definition links (link:definitionLink).
 */
public class DefinitionLinkbase extends XBRLExtendedLink {
	/** The element of these links. */
	public static final QName lbType = new QName(XBRLLinkbase.LINK_NS, "definitionLink", "link");
	/** The arc of these links. */
	public static final QName standard_arc = new QName(XBRLLinkbase.LINK_NS, "definitionArc", "link");

	/**
	 * A link read from a linkbase.
	 */
	public DefinitionLinkbase(DTSContainer container) {
		super(container);
	}

	/**
	 * A new link with the role, added to the linkbase when one is given.
	 */
	public DefinitionLinkbase(XBRLLinkbase lb, XBRLRoleType role) {
		super(lb, lbType, role, containerOf(lb, role));
	}
}
