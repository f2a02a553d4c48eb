// Replacement for the XBRL object-model library's XBRLMatchEntityIdentifierFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match entity identifier filter of the Match Filters 1.0 specification: the name of its element (mf:matchEntityIdentifier).
 */
public final class XBRLMatchEntityIdentifierFilter {
	private XBRLMatchEntityIdentifierFilter() {
	}

	/** The resource element, mf:matchEntityIdentifier. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchEntityIdentifier", "mf");
}
