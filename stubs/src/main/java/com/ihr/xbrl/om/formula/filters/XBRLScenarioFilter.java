// Replacement for the XBRL object-model library's XBRLScenarioFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The scenario filter of the Segment and Scenario Filters 1.0 specification: the name of its element (ssf:scenario).
 */
public final class XBRLScenarioFilter {
	private XBRLScenarioFilter() {
	}

	/** The resource element, ssf:scenario. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/segment-scenario", "scenario", "ssf");
}
