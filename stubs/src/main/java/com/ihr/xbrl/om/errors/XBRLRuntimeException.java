// Replacement for the XBRL object-model library's XBRLRuntimeException, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * An unchecked failure of the object model.
 */
public class XBRLRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public XBRLRuntimeException(String message) {
		super(message);
	}

	public XBRLRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
