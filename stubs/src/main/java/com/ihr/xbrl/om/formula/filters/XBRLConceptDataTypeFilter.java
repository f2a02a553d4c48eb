// Replacement for the XBRL object-model library's XBRLConceptDataTypeFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The concept data type filter of the Concept Filters 1.0 specification: the name of its element (cf:conceptDataType).
 */
public final class XBRLConceptDataTypeFilter {
	private XBRLConceptDataTypeFilter() {
	}

	/** The resource element, cf:conceptDataType. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/concept", "conceptDataType", "cf");
}
