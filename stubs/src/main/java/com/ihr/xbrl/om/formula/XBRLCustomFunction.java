// Replacement for the XBRL object-model library's XBRLCustomFunction, written from this project's calls.
package com.ihr.xbrl.om.formula;

import javax.xml.namespace.QName;

/**
 * The custom function signature of the Variables 1.0 specification: the name of its element (variable:function).
 */
public final class XBRLCustomFunction {
	private XBRLCustomFunction() {
	}

	/** The resource element, variable:function. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/variable", "function", "variable");
}
