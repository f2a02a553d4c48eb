// Replacement for the XBRL object-model library's XBRLConceptNameFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The concept name filter of the Concept Filters 1.0 specification: the name of its element (cf:conceptName).
 */
public final class XBRLConceptNameFilter {
	private XBRLConceptNameFilter() {
	}

	/** The resource element, cf:conceptName. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/concept", "conceptName", "cf");
}
