// Replacement for the XBRL object-model library's XBRLLinkbase, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLSerializationException;
import com.ihr.xbrl.om.taxonomy.AbstractRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.util.URITools;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A linkbase (link:linkbase): a document of its own, or embedded in the appinfo of a schema.
 */
public class XBRLLinkbase extends XBRLDocument {
	public static final String LINK_NS = "http://www.xbrl.org/2003/linkbase";
	public static final QName LINKBASE = new QName(LINK_NS, "linkbase", "link");
	public static final QName ROLE_REF = new QName(LINK_NS, "roleRef", "link");
	public static final QName ARCROLE_REF = new QName(LINK_NS, "arcroleRef", "link");
	private static final QName ROLE_URI = new QName("roleURI");
	private static final QName ARCROLE_URI = new QName("arcroleURI");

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

	/**
	 * Puts at the head of the link:linkbase element a link:roleRef for each role (XBRL 2.1 3.5.2.4) and a
	 * link:arcroleRef for each arcrole (3.5.2.5) that its extended links, resources and arcs use, that XBRL 2.1 does
	 * not define itself and that a schema of the DTS defines; once each.
	 */
	public static void addRoleRefs(XMLFragment linkbase) {
		DTSContainer c = linkbase.getContainer();
		Set<String> done = new HashSet<String>();
		int at = 0;
		for (XMLFragment f : linkbase.getChildren()) {
			if (ROLE_REF.equals(f.getNodeName()) || ARCROLE_REF.equals(f.getNodeName())) {
				done.add(f.getNodeName().getLocalPart() + " " + f.getAttributeValue(ROLE_REF.equals(f.getNodeName()) ? ROLE_URI : ARCROLE_URI));
				at++;
			}
		}
		for (XMLFragment f : linkbase.getDescendantsOrSelf()) {
			String type = f.getAttributeValue(XBRLExtendedLink.XLINK_TYPE);
			if (!"extended".equals(type) && !"resource".equals(type) && !"arc".equals(type)) {
				continue;
			}
			String role = f.getAttributeValue(XBRLExtendedLink.XLINK_ROLE);
			if (role != null && c.getStaticRoleTypeByURI(role) == null && done.add("roleRef " + role)) {
				at = addRef(linkbase, at, ROLE_REF, ROLE_URI, role, new ArrayList<AbstractRoleType>(c.getRoleType(role)));
			}
			String arcrole = "arc".equals(type) ? f.getAttributeValue(XBRLRelationship.XLINK_ARCROLE) : null;
			if (arcrole != null && c.getStaticArcroleTypeByURI(arcrole) == null && done.add("arcroleRef " + arcrole)) {
				at = addRef(linkbase, at, ARCROLE_REF, ARCROLE_URI, arcrole, new ArrayList<AbstractRoleType>(c.getArcroleType(arcrole)));
			}
		}
	}

	/**
	 * Inserts at the position the reference to the first of the types that a document of the DTS defines with an id;
	 * returns the next position.
	 */
	private static int addRef(XMLFragment linkbase, int at, QName name, QName uriName, String uri, List<AbstractRoleType> types) {
		for (AbstractRoleType t : types) {
			if (!t.isVirtual() && t.getDocumentURI() != null && t.getId() != null) {
				XMLFragment ref = new XMLFragment(linkbase.getContainer(), name);
				ref.addAttribute(XBRLExtendedLink.XLINK_TYPE, "simple");
				ref.addAttribute(XBRLLocator.XLINK_HREF, URITools.relativize(linkbase.getDocumentURI(), t.getDocumentURI()) + "#" + t.getId());
				ref.addAttribute(uriName, uri);
				linkbase.insertChild(at, ref);
				return at + 1;
			}
		}
		return at;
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
