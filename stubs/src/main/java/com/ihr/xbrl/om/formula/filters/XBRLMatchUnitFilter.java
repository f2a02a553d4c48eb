// Replacement for the XBRL object-model library's XBRLMatchUnitFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The match unit filter of the Match Filters 1.0 specification: the name of its element (mf:matchUnit).
 */
public final class XBRLMatchUnitFilter {
	private XBRLMatchUnitFilter() {
	}

	/** The resource element, mf:matchUnit. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/match", "matchUnit", "mf");
}
