// Replacement for the XBRL object-model library's XBRLValuePrecisionFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The precision filter of the Value Filters 1.0 specification: the name of its element (vf:precision).
 */
public final class XBRLValuePrecisionFilter {
	private XBRLValuePrecisionFilter() {
	}

	/** The resource element, vf:precision. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/value", "precision", "vf");
}
