// Replacement for the XBRL object-model library's XBRLRuleNode, written from this project's calls and Table Linkbase 1.0.
package com.ihr.xbrl.om.table.definition;

import com.ihr.xbrl.om.table.XBRLTableProcessor;

import javax.xml.namespace.QName;

/**
 * The rule node of Table Linkbase 1.0 (table:ruleNode), its abstract and merge attributes and its rule sets.
 */
public class XBRLRuleNode {
	/** table:ruleNode */
	public static final QName resourceName = new QName(XBRLTableProcessor.TABLE_NS, "ruleNode", "table");
	/** The (unqualified) abstract attribute. */
	public static final QName _abstract = new QName("abstract");
	/** The (unqualified) merge attribute. */
	public static final QName merge = new QName("merge");

	/**
	 * A tagged set of aspect rules in a rule node (table:ruleSet, with its tag attribute).
	 */
	public static class RuleSet {
		/** table:ruleSet */
		public static final QName resourceName = new QName(XBRLTableProcessor.TABLE_NS, "ruleSet", "table");
	}
}
