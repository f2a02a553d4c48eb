// Replacement for the XBRL object-model library's XBRLPeriodEndFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The period end filter of the Period Filters 1.0 specification: the name of its element (pf:periodEnd).
 */
public final class XBRLPeriodEndFilter {
	private XBRLPeriodEndFilter() {
	}

	/** The resource element, pf:periodEnd. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/period", "periodEnd", "pf");
}
