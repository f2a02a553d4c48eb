// Replacement for the XBRL object-model library's LogUtils, written from this project's calls.
package com.ihr.xbrl.util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Log4j helpers.
 */
public final class LogUtils {
	private LogUtils() {
	}

	public static boolean isEnabledFor(Logger logger, Level level) {
		return logger.isEnabled(level);
	}

	/**
	 * Sets the level of the logger with this logger's name.
	 */
	public static void setLevel(Logger logger, Level level) {
		Configurator.setLevel(logger.getName(), level);
	}
}
