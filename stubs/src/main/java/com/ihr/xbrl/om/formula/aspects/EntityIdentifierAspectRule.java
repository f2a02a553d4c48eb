// Replacement for the XBRL object-model library's EntityIdentifierAspectRule, written from this project's calls.
package com.ihr.xbrl.om.formula.aspects;

import javax.xml.namespace.QName;

/**
 * The entity identifier rule of the Formula 1.0 specification: the name of its element (formula:entityIdentifier).
 */
public final class EntityIdentifierAspectRule {
	private EntityIdentifierAspectRule() {
	}

	/** The resource element, formula:entityIdentifier. */
	public static final QName resourceName = new QName("http://xbrl.org/2008/formula", "entityIdentifier", "formula");
}
