// Replacement for the XBRL object-model library's XBRLAspectNode, written from this project's calls and Table Linkbase 1.0.
package com.ihr.xbrl.om.table.definition;

import com.ihr.xbrl.om.table.XBRLTableProcessor;

import javax.xml.namespace.QName;

/**
 * The aspect node of Table Linkbase 1.0 (table:aspectNode) and the aspect it is for (its one child).
 */
public class XBRLAspectNode {
	/** table:aspectNode */
	public static final QName resourceName = new QName(XBRLTableProcessor.TABLE_NS, "aspectNode", "table");
	/** table:conceptAspect */
	public static final QName conceptAspectREC20140318 = new QName(XBRLTableProcessor.TABLE_NS, "conceptAspect", "table");
	/** table:entityIdentifierAspect */
	public static final QName entityIdentifierAspectREC20140318 = new QName(XBRLTableProcessor.TABLE_NS, "entityIdentifierAspect", "table");
	/** table:periodAspect */
	public static final QName periodAspectREC20140318 = new QName(XBRLTableProcessor.TABLE_NS, "periodAspect", "table");
	/** table:unitAspect */
	public static final QName unitAspectREC20140318 = new QName(XBRLTableProcessor.TABLE_NS, "unitAspect", "table");
	/** table:dimensionAspect (its content is the QName of the dimension). */
	public static final QName dimensionAspectREC20140318 = new QName(XBRLTableProcessor.TABLE_NS, "dimensionAspect", "table");
	/** The (unqualified) includeUnreportedValue attribute of table:dimensionAspect. */
	public static final QName includeUnreportedValue = new QName("includeUnreportedValue");
}
