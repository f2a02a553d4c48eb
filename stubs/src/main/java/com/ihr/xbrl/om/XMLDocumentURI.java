// Replacement for the XBRL object-model library's XMLDocumentURI, written from this project's calls.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLSerializationException;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.rs.lic.LicenseVerificationException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A document of a DTS, known by its URI.
 */
public class XMLDocumentURI extends XMLDocumentImpl {
	protected final DTSContainer container;
	private URI uri;

	protected XMLDocumentURI(DTSContainer container) {
		this.container = container;
	}

	public DTSContainer getContainer() {
		return container;
	}

	public URI getDocumentURI() {
		return uri;
	}

	/**
	 * Gives the document its URI; another document of the container may not have it already.
	 */
	public void setURI(URI uri) throws DTSDiscoveryException {
		XMLDocumentURI other = container == null ? null : container.getDocument(uri);
		if (other != null && other != this) {
			throw new DTSDiscoveryException("The DTS already holds a document at " + uri);
		}
		this.uri = uri;
	}

	/**
	 * The base URI of the document: its xml:base resolved against its URI.
	 */
	public URI getBase() {
		String base = getDocumentRootNode() == null ? null : getDocumentRootNode().getAttributeValue(new QName(XMLFragment.XML_NS, "base", "xml"));
		if (base == null || base.isEmpty()) {
			return uri;
		}
		return uri == null ? URI.create(base) : uri.resolve(base);
	}

	/**
	 * Writes the document to its (file:) URI, with the role and arcrole references its linkbases need.
	 */
	public void save() throws XBRLSerializationException {
		if (uri == null) {
			throw new XBRLSerializationException("The document has no URI to be saved at");
		}
		List<XMLFragment> linkbases = new ArrayList<XMLFragment>();
		for (XMLFragment f : getDocumentRootNode().getDescendantsOrSelf()) {
			if (XBRLLinkbase.LINKBASE.equals(f.getNodeName())) {
				linkbases.add(f);
			}
		}
		for (XMLFragment lb : linkbases) {
			XBRLLinkbase.addRoleRefs(lb);
		}
		save(uri);
	}

	/**
	 * Loads into the container the documents that this one refers to (imports, includes, linkbase references,
	 * locators), and those they refer to.
	 */
	public void discoverDTS(XBRLTaxonomy referrer) throws DTSDiscoveryException, LicenseVerificationException {
		container.discover(this);
	}

	@Override
	public String toString() {
		return String.valueOf(uri);
	}
}
