// Replacement for the XBRL object-model library's HasParentChildAttribute, written from this project's calls.
package com.ihr.xbrl.om.table;

import javax.xml.namespace.QName;

/**
 * The parentChildOrder attribute of Table Linkbase 1.0 (on table:table, table:breakdown and closed definition nodes).
 */
public interface HasParentChildAttribute {
	/** The (unqualified) parentChildOrder attribute. */
	QName parentChilOrder = new QName("parentChildOrder");

	/**
	 * The values of parentChildOrder; UNDEFINED stands for a value that is not given or not recognised.
	 */
	enum ParentChildEnum {
		PARENT_FIRST("parent-first"), CHILDREN_FIRST("children-first"), UNDEFINED("undefined");

		private final String value;

		private ParentChildEnum(String value) {
			this.value = value;
		}

		/**
		 * The order written as text ("parent-first" or "children-first", in any letter case); UNDEFINED for null or
		 * any other text.
		 */
		public static ParentChildEnum parse(String text) {
			if (text != null) {
				String t = text.trim();
				if (PARENT_FIRST.value.equalsIgnoreCase(t)) {
					return PARENT_FIRST;
				}
				if (CHILDREN_FIRST.value.equalsIgnoreCase(t)) {
					return CHILDREN_FIRST;
				}
			}
			return UNDEFINED;
		}

		/**
		 * The attribute value: parent-first or children-first.
		 */
		@Override
		public String toString() {
			return value;
		}
	}
}
