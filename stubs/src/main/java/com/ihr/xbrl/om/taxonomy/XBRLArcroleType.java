// Replacement for the XBRL object-model library's XBRLArcroleType, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;

import javax.xml.namespace.QName;

/**
 * An arcrole type (link:arcroleType) with its cyclesAllowed.
 */
public class XBRLArcroleType extends AbstractRoleType {
	public static final QName ARCROLE_TYPE = new QName("http://www.xbrl.org/2003/linkbase", "arcroleType", "link");
	private static final String[] CYCLES = { "none", "undirected", "any" };

	public XBRLArcroleType(DTSContainer container) {
		super(container, ARCROLE_TYPE, "arcroleURI");
	}

	public static XBRLArcroleType make(DTSContainer container) {
		return new XBRLArcroleType(container);
	}

	/**
	 * The code of a cyclesAllowed value: 0 none, 1 undirected, 2 any; null for another text.
	 */
	public static Integer getCyclesAllowed(String text) {
		for (int i = 0; i < CYCLES.length; i++) {
			if (CYCLES[i].equals(text)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Sets cyclesAllowed from its code; null leaves it unset.
	 */
	public void setCyclesAllowed(Integer code) {
		if (code != null) {
			addAttribute("cyclesAllowed", CYCLES[code]);
		}
	}
}
