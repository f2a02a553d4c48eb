// Replacement for the XBRL object-model library's XBRLMatchNonXDTScenarioFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match non-XDT scenario filter of the Match Filters 1.0 specification: the name of its element (mf:matchNonXDTScenario).
 */
public final class XBRLMatchNonXDTScenarioFilter {
	private XBRLMatchNonXDTScenarioFilter() {
	}

	/** The resource element, mf:matchNonXDTScenario. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchNonXDTScenario", "mf");
}
