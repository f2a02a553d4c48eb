// Replacement for the XBRL object-model library's XBRLPeriodStartFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The period start filter of the Period Filters 1.0 specification: the name of its element (pf:periodStart).
 */
public final class XBRLPeriodStartFilter {
	private XBRLPeriodStartFilter() {
	}

	/** The resource element, pf:periodStart. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/period", "periodStart", "pf");
}
