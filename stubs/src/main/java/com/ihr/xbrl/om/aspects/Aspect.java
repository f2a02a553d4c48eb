// Replacement for the XBRL object-model library's Aspect, written from this project's calls.
package com.ihr.xbrl.om.aspects;

/**
 * An aspect of the Variables 1.0 specification (concept, period, unit, …). The instances are the constants of
 * {@link Aspects}; two aspects are equal when they are the same constant.
 */
public final class Aspect {
	private final String name;

	Aspect(String name) {
		this.name = name;
	}

	/**
	 * The name of the aspect as the Aspect Cover Filters specification writes it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
