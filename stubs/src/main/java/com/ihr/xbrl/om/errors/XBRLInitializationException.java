// Replacement for the XBRL object-model library's XBRLInitializationException, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * A processor or library cannot be set up.
 */
public class XBRLInitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public XBRLInitializationException(String message) {
		super(message);
	}

	public XBRLInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
