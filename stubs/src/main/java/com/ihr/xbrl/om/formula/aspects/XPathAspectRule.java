// Replacement for the XBRL object-model library's XPathAspectRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The OCC XPath rule of the Formula 1.0 specification: the name of its element (formula:occXpath).
 */
public final class XPathAspectRule {
	private XPathAspectRule() {
	}

	/** The resource element, formula:occXpath. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/formula", "occXpath", "formula");
}
