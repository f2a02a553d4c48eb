// Replacement for the XBRL object-model library's XBRLDocument, written from this project's calls.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.rs.lic.LicenseVerificationException;

import java.net.URI;

import javax.xml.transform.Source;

/**
 * A schema or linkbase of a DTS.
 */
public abstract class XBRLDocument extends XMLDocumentURI {
	private boolean read;

	protected XBRLDocument(DTSContainer container, boolean read) {
		super(container);
		this.read = read;
	}

	/**
	 * The URI resolved against the base; the URI itself when there is no base.
	 */
	public static URI resolveURI(URI base, URI uri) {
		return base == null ? uri : base.resolve(uri);
	}

	/**
	 * The document at the URI: the one the container holds, or else the one read from the source (when given) or from
	 * the URI, added to the container when cache is set. Its references are not followed.
	 */
	public static XBRLDocument createDocument(DTSContainer dts, URI uri, Source source, boolean cache, XBRLDocument referrer)
			throws DTSDiscoveryException, LicenseVerificationException {
		XBRLDocument doc = (XBRLDocument) dts.getDocument(uri);
		if (doc == null) {
			doc = dts.read(uri, source);
			if (cache) {
				dts.addDocumentToDTS(doc);
			}
		}
		return doc;
	}

	/**
	 * As {@link #createDocument}, with the documents it refers to loaded too.
	 */
	public static XBRLDocument createDynamicDocument(DTSContainer dts, URI uri, Source source, boolean cache, XBRLDocument referrer)
			throws DTSDiscoveryException, LicenseVerificationException {
		XBRLDocument doc = createDocument(dts, uri, source, cache, referrer);
		dts.discover(doc);
		return doc;
	}

	/**
	 * Reads the content of a document made by a late load, and loads the documents it refers to.
	 */
	public void readInfoset() throws DTSDiscoveryException, XBRLValidationException {
		if (!read) {
			read = true;
			XBRLDocument doc = container.read(getDocumentURI(), null);
			setDocumentRootNode(doc.getDocumentRootNode());
			setComments(doc.getComments());
		}
		container.discover(this);
	}
}
