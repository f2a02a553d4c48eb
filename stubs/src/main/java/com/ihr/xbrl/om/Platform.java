// Plain stand-in for the licence verification of the XBRL object-model library: every check refuses.
package com.ihr.xbrl.om;

import com.rs.lic.LicenseVerificationException;

/**
 * The platform services: the licence verifier.
 */
public final class Platform {
	private static final Verifier VERIFIER = new Verifier();

	private Platform() {
	}

	public static Verifier getVerifier() {
		return VERIFIER;
	}

	/**
	 * A licence verifier that has no licence: every feature is refused.
	 */
	public static final class Verifier {
		private Verifier() {
		}

		/**
		 * Refuses the feature with the caller's message.
		 */
		public boolean verifyFeature(String feature, String message) throws LicenseVerificationException {
			throw new LicenseVerificationException(message);
		}
	}
}
