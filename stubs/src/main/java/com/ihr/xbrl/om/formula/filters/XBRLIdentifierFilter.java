// Replacement for the XBRL object-model library's XBRLIdentifierFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The identifier filter (XPath test on the entity identifier) of the Entity Filters 1.0 specification: the name of its element (ef:identifier).
 */
public final class XBRLIdentifierFilter {
	private XBRLIdentifierFilter() {
	}

	/** The resource element, ef:identifier. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/entity", "identifier", "ef");
}
