// Replacement for the XBRL object-model library's XBRLMatchScenarioFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match (complete) scenario filter of the Match Filters 1.0 specification: the name of its element (mf:matchScenario).
 */
public final class XBRLMatchScenarioFilter {
	private XBRLMatchScenarioFilter() {
	}

	/** The resource element, mf:matchScenario. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchScenario", "mf");
}
