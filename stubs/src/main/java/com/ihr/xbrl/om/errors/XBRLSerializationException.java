// Replacement for the XBRL object-model library's XBRLSerializationException, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * A document cannot be written.
 */
public class XBRLSerializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public XBRLSerializationException(String message) {
		super(message);
	}

	public XBRLSerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
