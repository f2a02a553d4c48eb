// Replacement for the XBRL object-model library's XBRLVariableParameter, written from this project's calls.
package com.ihr.xbrl.om.formula;

import javax.xml.namespace.QName;

/**
 * The parameter of the Variables 1.0 specification: the names of its element and attributes.
 */
public final class XBRLVariableParameter {
	private XBRLVariableParameter() {
	}

	/** The resource element, variable:parameter. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/variable", "parameter", "variable");
	/** The name attribute (the QName of the parameter). */
	public static final QName name = new QName("name");
	/** The select attribute (an XPath expression; general variables have one too). */
	public static final QName select = new QName("select");
	/** The required attribute. */
	public static final QName required = new QName("required");
	/** The as attribute (the QName of the parameter's type). */
	public static final QName as = new QName("as");
}
