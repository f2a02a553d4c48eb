// Replacement for the XBRL object-model library's XDTProcessor, written from this project's calls and XBRL Dimensions 1.0.
package com.ihr.xbrl.om.xdt;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.lic.LicenseVerificationException;

import javax.xml.namespace.QName;

/**
 * The XBRL Dimensions 1.0 names, and the dimensional view of the primary items of a DTS.
 */
public class XDTProcessor {
	public static final String XBRLDT_NS = "http://xbrl.org/2005/xbrldt";
	public static final String all_arcrole_URI = "http://xbrl.org/int/dim/arcrole/all";
	public static final String notAll_arcrole_URI = "http://xbrl.org/int/dim/arcrole/notAll";
	public static final String hypercube_dimension_arcrole_URI = "http://xbrl.org/int/dim/arcrole/hypercube-dimension";
	public static final String dimension_domain_arcrole_URI = "http://xbrl.org/int/dim/arcrole/dimension-domain";
	public static final String domain_member_arcrole_URI = "http://xbrl.org/int/dim/arcrole/domain-member";
	public static final String dimension_default_arcrole_URI = "http://xbrl.org/int/dim/arcrole/dimension-default";
	public static final QName hypercubeItemQName = new QName(XBRLDT_NS, "hypercubeItem", "xbrldt");
	public static final QName dimensionItemQName = new QName(XBRLDT_NS, "dimensionItem", "xbrldt");
	public static final QName typedDomainRefQName = new QName(XBRLDT_NS, "typedDomainRef", "xbrldt");
	public static final QName targetRole = new QName(XBRLDT_NS, "targetRole", "xbrldt");
	public static final QName closedQName = new QName(XBRLDT_NS, "closed", "xbrldt");
	public static final QName contextElement = new QName(XBRLDT_NS, "contextElement", "xbrldt");
	public static final QName usableQName = new QName(XBRLDT_NS, "usable", "xbrldt");
	/** The dimension attribute of explicit members and dimension aspect rules. */
	public static final QName dimensionQName = new QName("dimension");

	private final DTSContainer container;

	protected XDTProcessor(DTSContainer container) {
		this.container = container;
	}

	public static XDTProcessor create(DTSContainer container) throws LicenseVerificationException {
		return new XDTProcessor(container);
	}

	/**
	 * The arcrole that must follow the given one in a consecutive relationship chain (all and notAll are followed by
	 * hypercube-dimension, then dimension-domain, then domain-member); null for another arcrole.
	 */
	public static String getConsecutiveArcroleType(String arcrole) {
		if (all_arcrole_URI.equals(arcrole) || notAll_arcrole_URI.equals(arcrole)) {
			return hypercube_dimension_arcrole_URI;
		}
		if (hypercube_dimension_arcrole_URI.equals(arcrole)) {
			return dimension_domain_arcrole_URI;
		}
		if (dimension_domain_arcrole_URI.equals(arcrole) || domain_member_arcrole_URI.equals(arcrole)) {
			return domain_member_arcrole_URI;
		}
		return null;
	}

	/**
	 * The primary item with this name; it must be an item of the DTS.
	 */
	public XDTPrimaryItem getPrimaryItem(QName concept) throws XBRLValidationException {
		XMLElementDefinition e = container.getConcept(concept);
		if (!(e instanceof XBRLItem)) {
			throw new XBRLValidationException("The concept " + concept + " is not an item of the DTS");
		}
		return new XDTPrimaryItem((XBRLItem) e);
	}
}
