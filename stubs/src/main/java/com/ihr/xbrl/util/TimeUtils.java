// Replacement for the XBRL object-model library's TimeUtils, written from this project's calls.
package com.ihr.xbrl.util;

import java.util.GregorianCalendar;

/**
 * Calendar helpers.
 */
public final class TimeUtils {
	private TimeUtils() {
	}

	/**
	 * A calendar set to now in the default time zone.
	 */
	public static GregorianCalendar newGregorianCalendar() {
		return new GregorianCalendar();
	}
}
