// Replacement for the XBRL object-model library's Axis, written from this project's calls.
package com.ihr.xbrl.om.table;

/**
 * The axes of a table (the axis attribute of table:tableBreakdownArc in Table Linkbase 1.0): x, y and z.
 */
public enum Axis {
	X("x"), Y("y"), Z("z");

	private final String value;

	private Axis(String value) {
		this.value = value;
	}

	/**
	 * The axis written as text (x, y or z), in any letter case; null for any other text.
	 */
	public static Axis getValueFromString(String text) {
		if (text == null) {
			return null;
		}
		for (Axis a : values()) {
			if (a.value.equalsIgnoreCase(text.trim())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The value of the axis attribute: x, y or z.
	 */
	@Override
	public String toString() {
		return value;
	}
}
