// Replacement for the XBRL object-model library's XBRLFormula, written from this project's calls.
package com.ihr.xbrl.om.formula;

import javax.xml.namespace.QName;

/**
 * The formula of the Formula 1.0 specification: the names of its element, attributes and children. The aspect model
 * and implicit filtering attributes are those of every variable set (formulas and assertions alike).
 */
public final class XBRLFormula {
	private XBRLFormula() {
	}

	private static final String NS = "http://xbrl.org/2008/formula";

	/** The resource element, formula:formula. */
	public static final QName formula = new QName(NS, "formula", "formula");
	/** The aspectModel attribute of a variable set ("dimensional" or "non-dimensional"). */
	public static final QName aspectModel = new QName("aspectModel");
	/** The implicitFiltering attribute of a variable set. */
	public static final QName implicitFiltering = new QName("implicitFiltering");
	/** The source attribute of a formula or of an aspect rule. */
	public static final QName source = new QName("source");
	/** The formula:precision child (the precision of a numeric result). */
	public static final QName precision = new QName(NS, "precision", "formula");
	/** The formula:decimals child (the decimals of a numeric result). */
	public static final QName decimals = new QName(NS, "decimals", "formula");
	/** The QName formula:uncovered, the source that takes the uncovered aspects of the variables. */
	public static final QName uncovered = new QName(NS, "uncovered", "formula");
}
