// Replacement for the XBRL object-model library's XBRLGeneralFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The general filter of the General Filters 1.0 specification: the names of its element and attribute.
 */
public final class XBRLGeneralFilter {
	private XBRLGeneralFilter() {
	}

	/** The resource element, gf:general. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/filter/general", "general", "gf");
	/** The test attribute (an XPath expression). */
	public static final QName test = new QName("test");
}
