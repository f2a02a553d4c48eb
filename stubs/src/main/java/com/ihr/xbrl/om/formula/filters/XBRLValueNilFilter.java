// Replacement for the XBRL object-model library's XBRLValueNilFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The nil filter of the Value Filters 1.0 specification: the name of its element (vf:nil).
 */
public final class XBRLValueNilFilter {
	private XBRLValueNilFilter() {
	}

	/** The resource element, vf:nil. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/value", "nil", "vf");
}
