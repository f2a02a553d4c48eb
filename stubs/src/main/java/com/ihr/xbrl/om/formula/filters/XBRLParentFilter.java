// Replacement for the XBRL object-model library's XBRLParentFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The parent filter of the Tuple Filters 1.0 specification: the name of its element (tf:parentFilter).
 */
public final class XBRLParentFilter {
	private XBRLParentFilter() {
	}

	/** The resource element, tf:parentFilter. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/tuple", "parentFilter", "tf");
}
