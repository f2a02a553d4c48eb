// Replacement for the XBRL object-model library's XBRLLocationFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The location filter of the Tuple Filters 1.0 specification: the name of its element (tf:locationFilter).
 */
public final class XBRLLocationFilter {
	private XBRLLocationFilter() {
	}

	/** The resource element, tf:locationFilter. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/tuple", "locationFilter", "tf");
}
