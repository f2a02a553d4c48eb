// Replacement for the XBRL object-model library's XBRL constants, written from this project's calls.
package com.ihr.xbrl.om;

import java.util.Collections;
import java.util.Currency;
import java.util.Set;
import java.util.TreeSet;

/**
 * XBRL constants.
 */
public final class XBRL {
	private XBRL() {
	}

	/** The ISO 4217 currency codes (as the JDK knows them), for iso4217: units. */
	public static final Set<String> iso4217_codes;

	static {
		Set<String> codes = new TreeSet<String>();
		for (Currency c : Currency.getAvailableCurrencies()) {
			codes.add(c.getCurrencyCode());
		}
		iso4217_codes = Collections.unmodifiableSet(codes);
	}
}
