// Replacement for the XBRL object-model library's XBRLCustomFunctionImplementation, written from this project's calls.
package com.ihr.xbrl.om.formula.functions.custom;

import javax.xml.namespace.QName;

/**
 * The implementation of the Custom Function Implementation 1.0 specification: the names of its element, children
 * and their name attribute.
 */
public final class XBRLCustomFunctionImplementation {
	private XBRLCustomFunctionImplementation() {
	}

	private static final String NS = "http://xbrl.org/2010/custom-function";

	/** The resource element, cfi:implementation. */
	public static final QName resourceName = new QName(NS, "implementation", "cfi");
	/** The cfi:input child (one per argument of the signature). */
	public static final QName input = new QName(NS, "input", "cfi");
	/** The cfi:step child (an XPath expression bound to a name). */
	public static final QName step = new QName(NS, "step", "cfi");
	/** The cfi:output child (the XPath expression of the result). */
	public static final QName output = new QName(NS, "output", "cfi");
	/** The name attribute of cfi:input and cfi:step. */
	public static final QName name = new QName("name");
}
