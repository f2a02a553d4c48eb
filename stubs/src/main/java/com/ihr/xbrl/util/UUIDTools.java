// Replacement for the XBRL object-model library's UUIDTools, written from this project's calls.
package com.ihr.xbrl.util;

import java.util.UUID;

/**
 * UUID helpers.
 */
public final class UUIDTools {
	private UUIDTools() {
	}

	/**
	 * A new random UUID text.
	 */
	public static String newUUID() {
		return UUID.randomUUID().toString();
	}
}
