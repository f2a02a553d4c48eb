// Replacement for the XBRL object-model library's XBRLTuple, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;

import javax.xml.namespace.QName;

/**
 * An XBRL tuple: an element declaration in the xbrli:tuple substitution group, with its content model.
 */
public class XBRLTuple extends XMLElementDefinition {
	/** The head of the tuple substitution group. */
	public static final QName substitutionGroup = new QName(XBRLItem.XBRLI_NS, "tuple", "xbrli");

	/**
	 * A tuple declaration read from a schema.
	 */
	public XBRLTuple(DTSContainer container) {
		super(container);
	}

	/**
	 * A new tuple declaration added to the schema, with the composition as its content model.
	 */
	public XBRLTuple(XBRLTaxonomy tx, String name, QName substitutionGroup, Boolean abstractValue, Boolean nillable, int fractionDigits,
			int totalDigits, XSDComposition content) {
		super(tx, name, null, substitutionGroup, abstractValue, nillable, fractionDigits, totalDigits, content);
	}
}
