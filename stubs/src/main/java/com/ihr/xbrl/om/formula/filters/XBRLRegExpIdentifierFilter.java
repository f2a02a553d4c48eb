// Replacement for the XBRL object-model library's XBRLRegExpIdentifierFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The regular expression identifier filter of the Entity Filters 1.0 specification: the name of its element (ef:regexpIdentifier).
 */
public final class XBRLRegExpIdentifierFilter {
	private XBRLRegExpIdentifierFilter() {
	}

	/** The resource element, ef:regexpIdentifier. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/entity", "regexpIdentifier", "ef");
}
