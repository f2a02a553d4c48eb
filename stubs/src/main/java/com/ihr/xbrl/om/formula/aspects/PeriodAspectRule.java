// Replacement for the XBRL object-model library's PeriodAspectRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The period rule of the Formula 1.0 specification: the names of its element, its children and their attributes.
 */
public final class PeriodAspectRule {
	private PeriodAspectRule() {
	}

	private static final String NS = "http://xbrl.org/2008/formula";

	/** The rule element, formula:period. */
	public static final QName resourceName = new QName(NS, "period", "formula");
	/** The formula:forever child. */
	public static final QName forever = new QName(NS, "forever", "formula");
	/** The formula:instant child. */
	public static final QName instant = new QName(NS, "instant", "formula");
	/** The formula:duration child. */
	public static final QName duration = new QName(NS, "duration", "formula");
	/** The value attribute of formula:instant (an XPath expression). */
	public static final QName value = new QName("value");
	/** The start attribute of formula:duration (an XPath expression). */
	public static final QName start = new QName("start");
	/** The end attribute of formula:duration (an XPath expression). */
	public static final QName end = new QName("end");
}
