// Replacement for the XBRL object-model library's XBRLInconsistency, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * A problem found by validation that does not stop processing.
 */
public class XBRLInconsistency {
	private final String message;

	public XBRLInconsistency(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
