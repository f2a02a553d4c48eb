// Replacement for the XBRL object-model library's GenericLinkbase, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import javax.xml.namespace.QName;

/**
 * The generic links (gen:link) of XBRL Generic Links 1.0.
 */
public class GenericLinkbase extends XBRLExtendedLink {
	public static final String GEN_NS = "http://xbrl.org/2008/generic";
	/** The element of these links. */
	public static final QName lbType = new QName(GEN_NS, "link", "gen");
	/** The arc of these links. */
	public static final QName standard_arc = new QName(GEN_NS, "arc", "gen");

	/**
	 * A link read from a linkbase.
	 */
	public GenericLinkbase(DTSContainer container) {
		super(container);
	}

	/**
	 * A new link with the role, added to the linkbase when one is given.
	 */
	public GenericLinkbase(XBRLLinkbase lb, XBRLRoleType role) {
		super(lb, lbType, role, containerOf(lb, role));
	}
}
