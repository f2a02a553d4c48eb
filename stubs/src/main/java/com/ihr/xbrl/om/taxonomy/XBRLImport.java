// Replacement for the XBRL object-model library's XBRLImport, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.util.URITools;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * An xs:import of a schema.
 */
public class XBRLImport extends XMLFragment {
	public static final QName IMPORT = new QName(XBRLTaxonomy.XS_NS, "import", "xs");

	public XBRLImport(DTSContainer container) {
		super(container, IMPORT);
	}

	/**
	 * An import of the namespace from the location, written relative to the schema when both are local files.
	 */
	public XBRLImport(XBRLTaxonomy tx, String namespace, String location) {
		this(tx.getContainer());
		addAttribute("namespace", namespace);
		addAttribute("schemaLocation", URITools.relativize(tx.getDocumentURI(), URI.create(location)));
	}

	/**
	 * Adds an import of the namespace to the schema, unless it already has one.
	 */
	public static XBRLImport make(XBRLTaxonomy tx, String namespace, String location) {
		XBRLImport imp = tx.getImport(namespace);
		if (imp == null) {
			imp = new XBRLImport(tx, namespace, location);
			try {
				tx.addImport(imp);
			} catch (XBRLInconsistentDTSException e) {
				// an import of this namespace already exists
			}
		}
		return imp;
	}

	public String getNamespace() {
		return getAttributeValue(new QName("namespace"));
	}

	public String getSchemaLocation() {
		return getAttributeValue(new QName("schemaLocation"));
	}
}
