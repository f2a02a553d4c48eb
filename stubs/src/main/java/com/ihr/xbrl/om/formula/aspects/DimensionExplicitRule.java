// Replacement for the XBRL object-model library's DimensionExplicitRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The explicit dimension rule of the Formula 1.0 specification: the names of its element and children.
 */
public final class DimensionExplicitRule {
	private DimensionExplicitRule() {
	}

	private static final String NS = "http://xbrl.org/2008/formula";

	/** The rule element, formula:explicitDimension. */
	public static final QName resourceName = new QName(NS, "explicitDimension", "formula");
	/** The formula:member child. */
	public static final QName member = new QName(NS, "member", "formula");
	/** The formula:qname child of a member. */
	public static final QName qname = new QName(NS, "qname", "formula");
}
