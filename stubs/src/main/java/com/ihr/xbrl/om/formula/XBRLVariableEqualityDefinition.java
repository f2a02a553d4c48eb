// Replacement for the XBRL object-model library's XBRLVariableEqualityDefinition, written from this project's calls.
package com.ihr.xbrl.om.formula;

import javax.xml.namespace.QName;

/**
 * The equality definition (custom equality of typed dimension values) of the Variables 1.0 specification: the name of its element (variable:equalityDefinition).
 */
public final class XBRLVariableEqualityDefinition {
	private XBRLVariableEqualityDefinition() {
	}

	/** The resource element, variable:equalityDefinition. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/variable", "equalityDefinition", "variable");
}
