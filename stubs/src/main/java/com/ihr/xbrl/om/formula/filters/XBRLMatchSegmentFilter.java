// Replacement for the XBRL object-model library's XBRLMatchSegmentFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match (complete) segment filter of the Match Filters 1.0 specification: the name of its element (mf:matchSegment).
 */
public final class XBRLMatchSegmentFilter {
	private XBRLMatchSegmentFilter() {
	}

	/** The resource element, mf:matchSegment. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchSegment", "mf");
}
