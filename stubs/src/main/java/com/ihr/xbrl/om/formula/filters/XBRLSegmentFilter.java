// Replacement for the XBRL object-model library's XBRLSegmentFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The segment filter of the Segment and Scenario Filters 1.0 specification: the name of its element (ssf:segment).
 */
public final class XBRLSegmentFilter {
	private XBRLSegmentFilter() {
	}

	/** The resource element, ssf:segment. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/segment-scenario", "segment", "ssf");
}
