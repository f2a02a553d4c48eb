// Replacement for the XBRL object-model library's XBRLOrFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The or filter of the Boolean Filters 1.0 specification: the name of its element (bf:orFilter).
 */
public final class XBRLOrFilter {
	private XBRLOrFilter() {
	}

	/** The resource element, bf:orFilter. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/boolean", "orFilter", "bf");
}
