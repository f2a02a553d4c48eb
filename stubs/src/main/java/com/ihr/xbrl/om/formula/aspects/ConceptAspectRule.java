// Replacement for the XBRL object-model library's ConceptAspectRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The concept rule of the Formula 1.0 specification: the name of its element (formula:concept).
 */
public final class ConceptAspectRule {
	private ConceptAspectRule() {
	}

	/** The resource element, formula:concept. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/formula", "concept", "formula");
}
