// Replacement for the XBRL object-model library's XBRLPeriodFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The period filter (XPath test on the period) of the Period Filters 1.0 specification: the name of its element (pf:period).
 */
public final class XBRLPeriodFilter {
	private XBRLPeriodFilter() {
	}

	/** The resource element, pf:period. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/period", "period", "pf");
}
