// Replacement for the XBRL object-model library's XBRLValueAssertion, written from this project's calls.
package com.ihr.xbrl.om.assertions;

import javax.xml.namespace.QName;

/**
 * The value assertion of the Value Assertions 1.0 specification: the name of its element (va:valueAssertion).
 */
public final class XBRLValueAssertion {
	private XBRLValueAssertion() {
	}

	/** The resource element, va:valueAssertion. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/assertion/value", "valueAssertion", "va");
}
