// Replacement for the XBRL object-model library's XBRLInclude, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.util.URITools;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * An xs:include of a schema.
 */
public class XBRLInclude extends XMLFragment {
	public static final QName INCLUDE = new QName(XBRLTaxonomy.XS_NS, "include", "xs");

	public XBRLInclude(DTSContainer container) {
		super(container, INCLUDE);
	}

	/**
	 * Adds an include of the location to the schema (once), written relative to the schema when both are local files.
	 */
	public static XBRLInclude make(XBRLTaxonomy tx, String location) {
		String href = URITools.relativize(tx.getDocumentURI(), URI.create(location));
		for (XMLFragment f : tx.getDocumentRootNode().getChildren(INCLUDE)) {
			if (href.equals(f.getAttributeValue(new QName("schemaLocation")))) {
				return (XBRLInclude) f;
			}
		}
		XBRLInclude inc = new XBRLInclude(tx.getContainer());
		inc.addAttribute("schemaLocation", href);
		tx.getDocumentRootNode().addChild(inc);
		return inc;
	}
}
