// Replacement for the XBRL object-model library's XBRLSingleMeasureFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The single measure filter of the Unit Filters 1.0 specification: the name of its element (uf:singleMeasure).
 */
public final class XBRLSingleMeasureFilter {
	private XBRLSingleMeasureFilter() {
	}

	/** The resource element, uf:singleMeasure. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/unit", "singleMeasure", "uf");
}
