// Replacement for the XBRL object-model library's FragmentsAspectRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The OCC fragments rule of the Formula 1.0 specification: the name of its element (formula:occFragments).
 */
public final class FragmentsAspectRule {
	private FragmentsAspectRule() {
	}

	/** The resource element, formula:occFragments. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/formula", "occFragments", "formula");
}
