// Replacement for the XBRL object-model library's XBRLMatchNonXDTSegmentFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match non-XDT segment filter of the Match Filters 1.0 specification: the name of its element (mf:matchNonXDTSegment).
 */
public final class XBRLMatchNonXDTSegmentFilter {
	private XBRLMatchNonXDTSegmentFilter() {
	}

	/** The resource element, mf:matchNonXDTSegment. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchNonXDTSegment", "mf");
}
