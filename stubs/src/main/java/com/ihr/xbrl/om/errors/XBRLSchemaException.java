// Replacement for the XBRL object-model library's XBRLSchemaException, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * A schema is not valid.
 */
public class XBRLSchemaException extends XBRLValidationException {
	private static final long serialVersionUID = 1L;

	public XBRLSchemaException(String message) {
		super(message);
	}

	public XBRLSchemaException(String message, Throwable cause) {
		super(message, cause);
	}
}
