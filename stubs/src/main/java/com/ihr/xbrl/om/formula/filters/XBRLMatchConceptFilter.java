// Replacement for the XBRL object-model library's XBRLMatchConceptFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match concept filter of the Match Filters 1.0 specification: the name of its element (mf:matchConcept).
 */
public final class XBRLMatchConceptFilter {
	private XBRLMatchConceptFilter() {
	}

	/** The resource element, mf:matchConcept. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchConcept", "mf");
}
