// Plain stand-in for the licence library's LicenseVerificationException.
package com.rs.lic;

/**
 * A licence check refused.
 */
public class LicenseVerificationException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseVerificationException(String message) {
		super(message);
	}
}
