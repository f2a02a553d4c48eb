// Replacement for the XBRL object-model library's XBRLTypedDimensionFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The typed dimension filter of the Dimension Filters 1.0 specification: the name of its element (df:typedDimension).
 */
public final class XBRLTypedDimensionFilter {
	private XBRLTypedDimensionFilter() {
	}

	/** The resource element, df:typedDimension. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/dimension", "typedDimension", "df");
}
