// Replacement for the XBRL object-model library's XBRLConceptBalanceFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The concept balance filter of the Concept Filters 1.0 specification: the name of its element (cf:conceptBalance).
 */
public final class XBRLConceptBalanceFilter {
	private XBRLConceptBalanceFilter() {
	}

	/** The resource element, cf:conceptBalance. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/concept", "conceptBalance", "cf");
}
