// Plain stand-in for the licence library's LicenseErrorDialog: it prints the refusal instead of showing a window.
package com.rs.lic;

/**
 * Shows a licence refusal and the check that refused.
 */
public class LicenseErrorDialog {
	/**
	 * A licence check that can be run again after the dialog.
	 */
	public interface LicenseCheck {
		boolean verify() throws LicenseVerificationException;
	}

	private final LicenseVerificationException refusal;
	private final LicenseCheck check;

	public LicenseErrorDialog(Object owner, LicenseVerificationException refusal, LicenseCheck check) {
		this.refusal = refusal;
		this.check = check;
	}

	/**
	 * Prints the refusal on standard error.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			System.err.println("Licence check refused (" + check.getClass().getName() + "): " + refusal.getMessage());
		}
	}
}
