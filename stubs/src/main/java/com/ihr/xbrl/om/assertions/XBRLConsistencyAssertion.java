// Replacement for the XBRL object-model library's XBRLConsistencyAssertion, written from this project's calls.
package com.ihr.xbrl.om.assertions;

import javax.xml.namespace.QName;

/**
 * The consistency assertion of the Consistency Assertions 1.0 specification: the names of its element and
 * attributes.
 */
public final class XBRLConsistencyAssertion {
	private XBRLConsistencyAssertion() {
	}

	/** The resource element, ca:consistencyAssertion. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/assertion/consistency", "consistencyAssertion", "ca");
	/** The strict attribute. */
	public static final QName strict = new QName("strict");
	/** The absoluteAcceptanceRadius attribute (an XPath expression). */
	public static final QName absoluteAcceptanceRadiusQName = new QName("absoluteAcceptanceRadius");
	/** The proportionalAcceptanceRadius attribute (an XPath expression). */
	public static final QName proportionalAcceptanceRadiusQName = new QName("proportionalAcceptanceRadius");
}
