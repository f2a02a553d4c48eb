// Replacement for the XBRL object-model library's XBRLRelativeFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The relative filter of the Relative Filters 1.0 specification: the name of its element (rf:relativeFilter).
 */
public final class XBRLRelativeFilter {
	private XBRLRelativeFilter() {
	}

	/** The resource element, rf:relativeFilter. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/relative", "relativeFilter", "rf");
}
