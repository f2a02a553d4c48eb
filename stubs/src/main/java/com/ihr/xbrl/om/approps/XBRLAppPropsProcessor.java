// Replacement for the XBRL object-model library's XBRLAppPropsProcessor, written from this project's calls.
package com.ihr.xbrl.om.approps;

import javax.xml.namespace.QName;

/**
 * The names of application properties (http://www.reportingstandard.com/2014/AppProperties): a property set resource
 * holding property elements, each with a key and a value attribute.
 */
public class XBRLAppPropsProcessor {
	/** The namespace of application properties. */
	public static final String APPPROPS_NS = "http://www.reportingstandard.com/2014/AppProperties";
	/** The property set resource. */
	public static final QName resource = new QName(APPPROPS_NS, "propertySet", "approps");
	/** One property of a set. */
	public static final QName propertyNodeName = new QName(APPPROPS_NS, "property", "approps");
	/** The (unqualified) key attribute of a property. */
	public static final QName key = new QName("key");
	/** The (unqualified) value attribute of a property. */
	public static final QName value = new QName("value");
}
