// Replacement for the XBRL object-model library's UnitAspectRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The unit rule of the Formula 1.0 specification: the names of its element and children.
 */
public final class UnitAspectRule {
	private UnitAspectRule() {
	}

	private static final String NS = "http://xbrl.org/2008/formula";

	/** The rule element, formula:unit. */
	public static final QName resourceName = new QName(NS, "unit", "formula");
	/** The formula:multiplyBy child (a numerator measure). */
	public static final QName multiplyBy = new QName(NS, "multiplyBy", "formula");
	/** The formula:divideBy child (a denominator measure). */
	public static final QName divideBy = new QName(NS, "divideBy", "formula");
}
