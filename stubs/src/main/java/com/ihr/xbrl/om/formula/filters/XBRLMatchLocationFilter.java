// Replacement for the XBRL object-model library's XBRLMatchLocationFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match location filter of the Match Filters 1.0 specification: the name of its element (mf:matchLocation).
 */
public final class XBRLMatchLocationFilter {
	private XBRLMatchLocationFilter() {
	}

	/** The resource element, mf:matchLocation. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchLocation", "mf");
}
