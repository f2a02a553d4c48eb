// Replacement for the XBRL object-model library's XBRLLinkbase, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLSerializationException;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * A linkbase (link:linkbase): a document of its own, or embedded in the appinfo of a schema.
 */
public class XBRLLinkbase extends XBRLDocument {
	public static final String LINK_NS = "http://www.xbrl.org/2003/linkbase";
	public static final QName LINKBASE = new QName(LINK_NS, "linkbase", "link");

	private final XBRLTaxonomy owner;

	/**
	 * A new linkbase document; read is false for a document whose content is still to be read.
	 */
	public XBRLLinkbase(DTSContainer container, boolean read) {
		super(container, read);
		this.owner = null;
		setDocumentRootNode(newRoot(container));
	}

	/**
	 * A new linkbase embedded in the schema.
	 */
	public XBRLLinkbase(XBRLTaxonomy owner) {
		super(owner.getContainer(), true);
		this.owner = owner;
		setDocumentRootNode(newRoot(owner.getContainer()));
		owner.addLinkbase(this);
	}

	private static XMLFragment newRoot(DTSContainer container) {
		XMLFragment root = new XMLFragment(container, LINKBASE);
		root.addNamespace("link", LINK_NS);
		root.addNamespace("xlink", XMLFragment.XLINK_NS);
		return root;
	}

	public boolean isEmbedded() {
		return owner != null;
	}

	@Override
	public URI getDocumentURI() {
		return owner != null ? owner.getDocumentURI() : super.getDocumentURI();
	}

	@Override
	public URI getBase() {
		return owner != null ? owner.getBase() : super.getBase();
	}

	@Override
	public void save() throws XBRLSerializationException {
		if (owner != null) {
			owner.save();
		} else {
			super.save();
		}
	}
}
