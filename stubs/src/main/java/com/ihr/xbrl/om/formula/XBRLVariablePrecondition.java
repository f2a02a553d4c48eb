// Replacement for the XBRL object-model library's XBRLVariablePrecondition, written from this project's calls.
package com.ihr.xbrl.om.formula;

import javax.xml.namespace.QName;

/**
 * The precondition of the Variables 1.0 specification: the name of its element (variable:precondition).
 */
public final class XBRLVariablePrecondition {
	private XBRLVariablePrecondition() {
	}

	/** The resource element, variable:precondition. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/variable", "precondition", "variable");
}
