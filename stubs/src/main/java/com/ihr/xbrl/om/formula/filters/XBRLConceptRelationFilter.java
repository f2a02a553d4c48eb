// Replacement for the XBRL object-model library's XBRLConceptRelationFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The concept relation filter of the Concept Relation Filters 1.0 specification: the names of its element and
 * attribute.
 */
public final class XBRLConceptRelationFilter {
	private XBRLConceptRelationFilter() {
	}

	/** The resource element, crf:conceptRelation. */
	public static final QName resourceName = new QName("http://xbrl.org/2010/filter/concept-relation", "conceptRelation", "crf");
	/** The test attribute (an XPath expression on the relationships). */
	public static final QName test = new QName("test");
}
