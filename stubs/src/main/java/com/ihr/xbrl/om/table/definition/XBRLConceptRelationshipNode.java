// Replacement for the XBRL object-model library's XBRLConceptRelationshipNode, written from this project's calls and Table Linkbase 1.0.
package com.ihr.xbrl.om.table.definition;

import com.ihr.xbrl.om.table.XBRLTableProcessor;

import javax.xml.namespace.QName;

/**
 * The concept relationship node of Table Linkbase 1.0 (table:conceptRelationshipNode).
 */
public class XBRLConceptRelationshipNode {
	/** table:conceptRelationshipNode */
	public static final QName resourceName = new QName(XBRLTableProcessor.TABLE_NS, "conceptRelationshipNode", "table");
}
