// Replacement for the XBRL object-model library's XBRLSiblingFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The sibling filter of the Tuple Filters 1.0 specification: the name of its element (tf:siblingFilter).
 */
public final class XBRLSiblingFilter {
	private XBRLSiblingFilter() {
	}

	/** The resource element, tf:siblingFilter. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/tuple", "siblingFilter", "tf");
}
