// Replacement for the XBRL object-model library's SafeNullEqualsComparator, written from this project's calls.
package com.ihr.xbrl.util;

/**
 * Equality that accepts nulls.
 */
public final class SafeNullEqualsComparator {
	private SafeNullEqualsComparator() {
	}

	public static boolean Equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
