// Replacement for the XBRL object-model library's XBRLMatchDimensionFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match dimension filter of the Match Filters 1.0 specification: the name of its element (mf:matchDimension).
 */
public final class XBRLMatchDimensionFilter {
	private XBRLMatchDimensionFilter() {
	}

	/** The resource element, mf:matchDimension. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchDimension", "mf");
}
