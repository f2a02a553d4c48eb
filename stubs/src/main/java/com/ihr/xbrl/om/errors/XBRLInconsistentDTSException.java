// Replacement for the XBRL object-model library's XBRLInconsistentDTSException, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * A change would leave the DTS inconsistent (an invalid or duplicate id, a clashing definition).
 */
public class XBRLInconsistentDTSException extends Exception {
	private static final long serialVersionUID = 1L;

	public XBRLInconsistentDTSException(String message) {
		super(message);
	}

	public XBRLInconsistentDTSException(String message, Throwable cause) {
		super(message, cause);
	}
}
