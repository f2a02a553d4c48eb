// Replacement for the XBRL object-model library's XBRLMatchPeriodFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match period filter of the Match Filters 1.0 specification: the name of its element (mf:matchPeriod).
 */
public final class XBRLMatchPeriodFilter {
	private XBRLMatchPeriodFilter() {
	}

	/** The resource element, mf:matchPeriod. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchPeriod", "mf");
}
