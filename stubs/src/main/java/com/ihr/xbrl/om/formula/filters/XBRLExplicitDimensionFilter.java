// Replacement for the XBRL object-model library's XBRLExplicitDimensionFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The explicit dimension filter of the Dimension Filters 1.0 specification (its children df:dimension, df:member, … share its namespace and prefix): the name of its element (df:explicitDimension).
 */
public final class XBRLExplicitDimensionFilter {
	private XBRLExplicitDimensionFilter() {
	}

	/** The resource element, df:explicitDimension. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/dimension", "explicitDimension", "df");
}
