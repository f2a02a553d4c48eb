// Replacement for the XBRL object-model library's XSDElementRef, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

/**
 * A reference to a global element in a content model (xs:element ref).
 */
public class XSDElementRef extends XSDParticle {
	public XSDElementRef(XMLElementDefinition element, int minOccurs, int maxOccurs) {
		super("element", minOccurs, maxOccurs);
		addAttribute("ref", element.getQName());
	}
}
