// Replacement for the XBRL object-model library's XBRLAncestorFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The ancestor filter of the Tuple Filters 1.0 specification: the name of its element (tf:ancestorFilter).
 */
public final class XBRLAncestorFilter {
	private XBRLAncestorFilter() {
	}

	/** The resource element, tf:ancestorFilter. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/tuple", "ancestorFilter", "tf");
}
