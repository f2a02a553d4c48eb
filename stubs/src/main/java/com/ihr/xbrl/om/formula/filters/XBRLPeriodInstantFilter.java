// Replacement for the XBRL object-model library's XBRLPeriodInstantFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The period instant filter of the Period Filters 1.0 specification: the name of its element (pf:periodInstant).
 */
public final class XBRLPeriodInstantFilter {
	private XBRLPeriodInstantFilter() {
	}

	/** The resource element, pf:periodInstant. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/period", "periodInstant", "pf");
}
