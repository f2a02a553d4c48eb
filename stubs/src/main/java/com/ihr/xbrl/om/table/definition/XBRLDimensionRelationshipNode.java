// Replacement for the XBRL object-model library's XBRLDimensionRelationshipNode, written from this project's calls and Table Linkbase 1.0.
package com.ihr.xbrl.om.table.definition;

import com.ihr.xbrl.om.table.XBRLTableProcessor;

import javax.xml.namespace.QName;

/**
 * The dimension relationship node of Table Linkbase 1.0 (table:dimensionRelationshipNode).
 */
public class XBRLDimensionRelationshipNode {
	/** table:dimensionRelationshipNode */
	public static final QName resourceName = new QName(XBRLTableProcessor.TABLE_NS, "dimensionRelationshipNode", "table");
}
