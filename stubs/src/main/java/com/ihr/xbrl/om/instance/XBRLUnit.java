// Replacement for the XBRL object-model library's XBRLUnit, written from this project's calls.
package com.ihr.xbrl.om.instance;

import javax.xml.namespace.QName;

/**
 * Units of XBRL 2.1 instances: the measures that the specification defines in the instance namespace.
 */
public final class XBRLUnit {
	private XBRLUnit() {
	}

	/** The measure xbrli:pure (ratios, percentages). */
	public static final QName PURE = new QName("http://www.xbrl.org/2003/instance", "pure", "xbrli");
	/** The measure xbrli:shares. */
	public static final QName SHARES = new QName("http://www.xbrl.org/2003/instance", "shares", "xbrli");
}
