// Replacement for the XBRL object-model library's XBRLSpecificIdentifierFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The specific identifier filter of the Entity Filters 1.0 specification: the name of its element (ef:specificIdentifier).
 */
public final class XBRLSpecificIdentifierFilter {
	private XBRLSpecificIdentifierFilter() {
	}

	/** The resource element, ef:specificIdentifier. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/entity", "specificIdentifier", "ef");
}
