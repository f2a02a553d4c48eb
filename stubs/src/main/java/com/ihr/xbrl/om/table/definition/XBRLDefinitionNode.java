// Replacement for the XBRL object-model library's XBRLDefinitionNode, written from this project's calls and Table Linkbase 1.0.
package com.ihr.xbrl.om.table.definition;

import javax.xml.namespace.QName;

/**
 * What all definition nodes of Table Linkbase 1.0 share: the tagSelector attribute.
 */
public class XBRLDefinitionNode {
	/** The (unqualified) tagSelector attribute. */
	public static final QName tagSelector = new QName("tagSelector");
}
