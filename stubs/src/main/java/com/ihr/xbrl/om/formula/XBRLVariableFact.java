// Replacement for the XBRL object-model library's XBRLVariableFact, written from this project's calls.
package com.ihr.xbrl.om.formula;

import javax.xml.namespace.QName;

/**
 * The fact variable of the Variables 1.0 specification: the names of its element and attributes.
 */
public final class XBRLVariableFact {
	private XBRLVariableFact() {
	}

	/** The resource element, variable:factVariable. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/variable", "factVariable", "variable");
	/** The bindAsSequence attribute (of fact and general variables). */
	public static final QName bindAsSequence = new QName("bindAsSequence");
	/** The fallbackValue attribute (an XPath expression). */
	public static final QName fallbackValue = new QName("fallbackValue");
	/** The nils attribute. */
	public static final QName nils = new QName("nils");
	/** The matches attribute. */
	public static final QName matches = new QName("matches");
}
