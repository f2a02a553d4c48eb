// Replacement for the XBRL object-model library's XBRLTableProcessor, written from this project's calls and Table Linkbase 1.0.
package com.ihr.xbrl.om.table;

import javax.xml.namespace.QName;

/**
 * The names of Table Linkbase 1.0 (Recommendation of 2014-03-18) that the builder writes: the arcs of table linkbases.
 */
public class XBRLTableProcessor {
	/** The table namespace. */
	public static final String TABLE_NS = "http://xbrl.org/2014/table";
	/** table:tableBreakdownArc (arcrole http://xbrl.org/arcrole/2014/table-breakdown). */
	public static final QName tableBreakdownArc_REC_2014_03_18 = new QName(TABLE_NS, "tableBreakdownArc", "table");
	/** table:breakdownTreeArc (arcrole http://xbrl.org/arcrole/2014/breakdown-tree). */
	public static final QName breakdownTreeArc_REC_2014_03_18 = new QName(TABLE_NS, "breakdownTreeArc", "table");
	/** table:definitionNodeSubtreeArc (arcrole http://xbrl.org/arcrole/2014/definition-node-subtree). */
	public static final QName definitionNodeSubtreeArc_REC_2014_03_18 = new QName(TABLE_NS, "definitionNodeSubtreeArc", "table");
	/** table:tableFilterArc (arcrole http://xbrl.org/arcrole/2014/table-filter). */
	public static final QName tableFilterArc_REC_2014_03_18 = new QName(TABLE_NS, "tableFilterArc", "table");
	/** table:tableParameterArc (arcrole http://xbrl.org/arcrole/2014/table-parameter). */
	public static final QName tableParameterArc_REC_2014_03_18 = new QName(TABLE_NS, "tableParameterArc", "table");
	/** table:aspectNodeFilterArc (arcrole http://xbrl.org/arcrole/2014/aspect-node-filter). */
	public static final QName aspectNodeFilterArc_REC_2014_03_18 = new QName(TABLE_NS, "aspectNodeFilterArc", "table");
}
