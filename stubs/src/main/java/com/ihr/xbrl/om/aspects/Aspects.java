// Replacement for the XBRL object-model library's Aspects, written from this project's calls.
package com.ihr.xbrl.om.aspects;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The aspects of the Variables 1.0 specification (dimensional and non-dimensional aspect models), and the set of
 * them all.
 */
public final class Aspects {
	private Aspects() {
	}

	public static final Aspect CONCEPT = new Aspect("concept");
	public static final Aspect ENTITYIDENTIFIER = new Aspect("entity-identifier");
	public static final Aspect LOCATION = new Aspect("location");
	public static final Aspect PERIOD = new Aspect("period");
	public static final Aspect UNIT = new Aspect("unit");
	public static final Aspect COMPLETESEGMENT = new Aspect("complete-segment");
	public static final Aspect COMPLETESCENARIO = new Aspect("complete-scenario");
	public static final Aspect NONXDTSEGMENT = new Aspect("non-XDT-segment");
	public static final Aspect NONXDTSCENARIO = new Aspect("non-XDT-scenario");
	/** The dimension aspects, taken together. */
	public static final Aspect DIMENSION = new Aspect("dimensions");

	/** All the aspects above (read-only). */
	public static final Set<Aspect> ANY;

	static {
		Set<Aspect> all = new LinkedHashSet<Aspect>();
		Collections.addAll(all, CONCEPT, ENTITYIDENTIFIER, LOCATION, PERIOD, UNIT, COMPLETESEGMENT, COMPLETESCENARIO,
				NONXDTSEGMENT, NONXDTSCENARIO, DIMENSION);
		ANY = Collections.unmodifiableSet(all);
	}
}
