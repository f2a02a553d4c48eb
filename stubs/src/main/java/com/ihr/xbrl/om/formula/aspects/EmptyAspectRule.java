// Replacement for the XBRL object-model library's EmptyAspectRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The OCC empty rule (occ="segment" or "scenario") of the Formula 1.0 specification: the name of its element (formula:occEmpty).
 */
public final class EmptyAspectRule {
	private EmptyAspectRule() {
	}

	/** The resource element, formula:occEmpty. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/formula", "occEmpty", "formula");
}
