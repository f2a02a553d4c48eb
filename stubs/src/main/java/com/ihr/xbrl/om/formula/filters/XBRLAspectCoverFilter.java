// Replacement for the XBRL object-model library's XBRLAspectCoverFilter, written from this project's calls.
package com.ihr.xbrl.om.formula.filters;

import javax.xml.namespace.QName;

/**
 * The aspect cover filter of the Aspect Cover Filters 1.0 specification: the names of its element and children.
 */
public final class XBRLAspectCoverFilter {
	private XBRLAspectCoverFilter() {
	}

	private static final String NS = "http://xbrl.org/2010/filter/aspect-cover";

	/** The resource element, acf:aspectCover. */
	public static final QName resourceName = new QName(NS, "aspectCover", "acf");
	/** The acf:aspect child (an aspect name, or all). */
	public static final QName aspect = new QName(NS, "aspect", "acf");
	/** The acf:dimension child. */
	public static final QName dimension = new QName(NS, "dimension", "acf");
	/** The acf:excludeDimension child. */
	public static final QName excludeDimension = new QName(NS, "excludeDimension", "acf");
	/** The acf:qname child of a dimension or excluded dimension. */
	public static final QName qname = new QName(NS, "qname", "acf");
	/** The acf:qnameExpression child of a dimension or excluded dimension. */
	public static final QName qnameExpression = new QName(NS, "qnameExpression", "acf");
}
