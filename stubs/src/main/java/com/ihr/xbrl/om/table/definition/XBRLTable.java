// Replacement for the XBRL object-model library's XBRLTable, written from this project's calls and Table Linkbase 1.0.
package com.ihr.xbrl.om.table.definition;

import com.ihr.xbrl.om.table.XBRLTableProcessor;

import javax.xml.namespace.QName;

/**
 * The table resource of Table Linkbase 1.0 (table:table).
 */
public class XBRLTable {
	/** table:table */
	public static final QName resourceName = new QName(XBRLTableProcessor.TABLE_NS, "table", "table");
}
