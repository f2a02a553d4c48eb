// Replacement for the XBRL object-model library's RoleChecker, written from this project's calls.
package com.ihr.xbrl.dts;

import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

/**
 * Tells what a label role stands for, by its URI: the XBRL 2.1 total label and the negated and net label roles of
 * the Link Role Registry.
 */
public final class RoleChecker {
	/** The XBRL 2.1 total label role. */
	private static final String TOTAL_LABEL = "http://www.xbrl.org/2003/role/totalLabel";
	/** The start of the LRR negated label roles (negatedLabel, negatedTotalLabel, negatedNetLabel, …). */
	private static final String NEGATED = "http://www.xbrl.org/2009/role/negated";
	/** The LRR net label role. */
	private static final String NET_LABEL = "http://www.xbrl.org/2009/role/netLabel";
	/** The LRR negated total label role. */
	private static final String NEGATED_TOTAL_LABEL = "http://www.xbrl.org/2009/role/negatedTotalLabel";
	/** The LRR negated net label role. */
	private static final String NEGATED_NET_LABEL = "http://www.xbrl.org/2009/role/negatedNetLabel";

	private RoleChecker() {
	}

	private static String uri(XBRLRoleType role) {
		return role == null || role.getRoleAndArcroleURI() == null ? "" : role.getRoleAndArcroleURI();
	}

	/**
	 * True for the LRR negated label roles.
	 */
	public static boolean isNegated(XBRLRoleType role) {
		return uri(role).startsWith(NEGATED);
	}

	/**
	 * True for the total label role and the negated total label role.
	 */
	public static boolean isTotal(XBRLRoleType role) {
		String uri = uri(role);
		return TOTAL_LABEL.equals(uri) || NEGATED_TOTAL_LABEL.equals(uri);
	}

	/**
	 * True for the net label role and the negated net label role.
	 */
	public static boolean isNet(XBRLRoleType role) {
		String uri = uri(role);
		return NET_LABEL.equals(uri) || NEGATED_NET_LABEL.equals(uri);
	}
}
