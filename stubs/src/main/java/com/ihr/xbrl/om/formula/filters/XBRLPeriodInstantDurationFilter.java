// Replacement for the XBRL object-model library's XBRLPeriodInstantDurationFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The instant-duration filter of the Period Filters 1.0 specification: the name of its element (pf:instantDuration).
 */
public final class XBRLPeriodInstantDurationFilter {
	private XBRLPeriodInstantDurationFilter() {
	}

	/** The resource element, pf:instantDuration. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/period", "instantDuration", "pf");
}
