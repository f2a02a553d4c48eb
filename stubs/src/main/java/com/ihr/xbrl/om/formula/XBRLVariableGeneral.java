// Replacement for the XBRL object-model library's XBRLVariableGeneral, written from this project's calls.
package com.ihr.xbrl.om.formula;

import javax.xml.namespace.QName;

/**
 * The general variable of the Variables 1.0 specification: the name of its element (variable:generalVariable).
 */
public final class XBRLVariableGeneral {
	private XBRLVariableGeneral() {
	}

	/** The resource element, variable:generalVariable. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/variable", "generalVariable", "variable");
}
