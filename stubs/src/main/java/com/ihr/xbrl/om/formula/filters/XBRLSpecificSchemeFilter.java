// Replacement for the XBRL object-model library's XBRLSpecificSchemeFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The specific scheme filter of the Entity Filters 1.0 specification: the name of its element (ef:specificScheme).
 */
public final class XBRLSpecificSchemeFilter {
	private XBRLSpecificSchemeFilter() {
	}

	/** The resource element, ef:specificScheme. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/entity", "specificScheme", "ef");
}
