// Replacement for the XBRL object-model library's XBRLConceptSubstitutionGroupFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The concept substitution group filter of the Concept Filters 1.0 specification: the name of its element (cf:conceptSubstitutionGroup).
 */
public final class XBRLConceptSubstitutionGroupFilter {
	private XBRLConceptSubstitutionGroupFilter() {
	}

	/** The resource element, cf:conceptSubstitutionGroup. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/concept", "conceptSubstitutionGroup", "cf");
}
