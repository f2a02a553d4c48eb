// Replacement for the XBRL object-model library's XBRLGeneralMeasuresFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The general measures filter of the Unit Filters 1.0 specification: the name of its element (uf:generalMeasures).
 */
public final class XBRLGeneralMeasuresFilter {
	private XBRLGeneralMeasuresFilter() {
	}

	/** The resource element, uf:generalMeasures. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/unit", "generalMeasures", "uf");
}
