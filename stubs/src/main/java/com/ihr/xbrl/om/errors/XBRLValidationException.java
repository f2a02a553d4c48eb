// Replacement for the XBRL object-model library's XBRLValidationException, written from this project's calls.
package com.ihr.xbrl.om.errors;

/**
 * XBRL content breaks a rule of the specifications.
 */
public class XBRLValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public XBRLValidationException(String message) {
		super(message);
	}

	public XBRLValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * A printable account of the exception and its causes, one per line.
	 */
	public static String documentException(Throwable e) {
		StringBuilder sb = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (sb.length() > 0) {
				sb.append("\n  caused by ");
			}
			sb.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
		}
		return sb.toString();
	}
}
