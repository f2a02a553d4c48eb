// Replacement for the XBRL object-model library's XBRLExistenceAssertion, written from this project's calls.
package com.ihr.xbrl.om.assertions;

import javax.xml.namespace.QName;

/**
 * The existence assertion of the Existence Assertions 1.0 specification: the name of its element (ea:existenceAssertion).
 */
public final class XBRLExistenceAssertion {
	private XBRLExistenceAssertion() {
	}

	/** The resource element, ea:existenceAssertion. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/assertion/existence", "existenceAssertion", "ea");
}
