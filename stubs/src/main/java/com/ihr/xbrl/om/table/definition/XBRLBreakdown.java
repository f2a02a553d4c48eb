// Replacement for the XBRL object-model library's XBRLBreakdown, written from this project's calls and Table Linkbase 1.0.
package com.ihr.xbrl.om.table.definition;

import com.ihr.xbrl.om.table.XBRLTableProcessor;

import javax.xml.namespace.QName;

/**
 * The breakdown resource of Table Linkbase 1.0 (table:breakdown).
 */
public class XBRLBreakdown {
	/** table:breakdown */
	public static final QName resourceName = new QName(XBRLTableProcessor.TABLE_NS, "breakdown", "table");
}
