// Replacement for the XBRL object-model library's XBRLPeriodForeverFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The forever filter of the Period Filters 1.0 specification: the name of its element (pf:forever).
 */
public final class XBRLPeriodForeverFilter {
	private XBRLPeriodForeverFilter() {
	}

	/** The resource element, pf:forever. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/period", "forever", "pf");
}
