// Replacement for the XBRL object-model library's XBRLConceptCustomAttributeFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The concept custom attribute filter of the Concept Filters 1.0 specification: the name of its element (cf:conceptCustomAttribute).
 */
public final class XBRLConceptCustomAttributeFilter {
	private XBRLConceptCustomAttributeFilter() {
	}

	/** The resource element, cf:conceptCustomAttribute. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/concept", "conceptCustomAttribute", "cf");
}
