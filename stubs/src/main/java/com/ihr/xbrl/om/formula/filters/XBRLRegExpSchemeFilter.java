// Replacement for the XBRL object-model library's XBRLRegExpSchemeFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The regular expression scheme filter of the Entity Filters 1.0 specification: the name of its element (ef:regexpScheme).
 */
public final class XBRLRegExpSchemeFilter {
	private XBRLRegExpSchemeFilter() {
	}

	/** The resource element, ef:regexpScheme. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/entity", "regexpScheme", "ef");
}
