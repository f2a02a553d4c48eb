/*
 * Looks up message texts by key in the com.rs.xbrl.instructions.messages resource bundle, which is
 * loaded once when the class is initialised; a key the bundle lacks comes back wrapped in
 * exclamation marks.
 */
package com.rs.xbrl.instructions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the messages of this package, read from the bundle com/rs/xbrl/instructions/messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.rs.xbrl.instructions.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * The text for the key, or !key! when the bundle does not have it.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
