// Replacement for the XBRL object-model library's DimensionTypedRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The typed dimension rule of the Formula 1.0 specification: the name of its element (formula:typedDimension).
 */
public final class DimensionTypedRule {
	private DimensionTypedRule() {
	}

	/** The resource element, formula:typedDimension. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/formula", "typedDimension", "formula");
}
