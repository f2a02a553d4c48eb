// Replacement for the XBRL object-model library's TextTools, written from this project's calls.
package com.ihr.xbrl.util;

/**
 * Text helpers.
 */
public final class TextTools {
	private TextTools() {
	}

	/**
	 * The sign, digits and decimal separators of the text, in order; other characters (such as % or spaces) are
	 * dropped.
	 */
	public static String getSignAndDigits(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (Character.isDigit(c) || c == '.' || c == ',' || ((c == '-' || c == '+') && sb.length() == 0)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
