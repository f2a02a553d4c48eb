// Replacement for the XBRL object-model library's XBRLConceptPeriodTypeFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The concept period type filter of the Concept Filters 1.0 specification: the name of its element (cf:conceptPeriodType).
 */
public final class XBRLConceptPeriodTypeFilter {
	private XBRLConceptPeriodTypeFilter() {
	}

	/** The resource element, cf:conceptPeriodType. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/concept", "conceptPeriodType", "cf");
}
