// Replacement for the XBRL object-model library's XBRLDuplicateException, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * A definition already exists. Unchecked: the project catches it around calls that declare no checked exception
 * (setRawParentXBRL).
 */
public class XBRLDuplicateException extends XBRLRuntimeException {
	private static final long serialVersionUID = 1L;

	public XBRLDuplicateException(String message) {
		super(message);
	}

	public XBRLDuplicateException(String message, Throwable cause) {
		super(message, cause);
	}
}
