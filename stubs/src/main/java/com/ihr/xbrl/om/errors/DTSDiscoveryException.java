// Replacement for the XBRL object-model library's DTSDiscoveryException, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * A document of the DTS cannot be found, read or parsed.
 */
public class DTSDiscoveryException extends XBRLValidationException {
	private static final long serialVersionUID = 1L;

	public DTSDiscoveryException(String message) {
		super(message);
	}

	public DTSDiscoveryException(String message, Throwable cause) {
		super(message, cause);
	}
}
