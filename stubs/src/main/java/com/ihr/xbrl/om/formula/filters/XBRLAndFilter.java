// Replacement for the XBRL object-model library's XBRLAndFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The and filter of the Boolean Filters 1.0 specification: the name of its element (bf:andFilter).
 */
public final class XBRLAndFilter {
	private XBRLAndFilter() {
	}

	/** The resource element, bf:andFilter. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/boolean", "andFilter", "bf");
}
