// Replacement for the XBRL object-model library's XBRLTaxonomy, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLRuntimeException;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.util.URITools;

import java.net.URI;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An XML schema of a DTS (xs:schema). Role and arcrole types, linkbase references and embedded linkbases are kept in
 * its xs:annotation/xs:appinfo; imports and includes come first among its definitions.
 */
public class XBRLTaxonomy extends XBRLDocument {
	public static final String XS_NS = "http://www.w3.org/2001/XMLSchema";
	public static final QName SCHEMA = new QName(XS_NS, "schema", "xs");
	public static final QName ANNOTATION = new QName(XS_NS, "annotation", "xs");
	public static final QName APPINFO = new QName(XS_NS, "appinfo", "xs");
	public static final QName LINKBASE_REF = new QName("http://www.xbrl.org/2003/linkbase", "linkbaseRef", "link");

	/**
	 * A new empty schema for the container; read is false for a document whose content is still to be read.
	 */
	public XBRLTaxonomy(DTSContainer container, boolean read) {
		super(container, read);
		XMLFragment root = new XMLFragment(container, SCHEMA);
		root.addNamespace("xs", XS_NS);
		root.addAttribute("elementFormDefault", "qualified");
		root.addAttribute("attributeFormDefault", "unqualified");
		setDocumentRootNode(root);
	}

	/**
	 * The schema at the URI, known to the container but not read yet: {@link #readInfoset()} reads it.
	 */
	public static XBRLTaxonomy LateLoadXBRLTaxonomy(DTSContainer dts, URI uri, boolean cache, XBRLLinkbase referrer) throws DTSDiscoveryException {
		if (dts.getTaxonomyByURI(uri) != null) {
			return dts.getTaxonomyByURI(uri);
		}
		XBRLTaxonomy tx = new XBRLTaxonomy(dts, false);
		tx.setURI(uri);
		if (cache) {
			dts.addDocumentToDTS(tx);
		}
		return tx;
	}

	public XMLFragment getTaxonomyRootNode() {
		return getDocumentRootNode();
	}

	public String getTargetNamespace() {
		return getDocumentRootNode().getAttributeValue(new QName("targetNamespace"));
	}

	public void setTargetNamespace(String namespace) {
		getDocumentRootNode().addAttribute("targetNamespace", namespace);
	}

	/**
	 * The prefix the schema binds to the namespace, or null.
	 */
	public String getPrefix(String namespace) {
		String p = getDocumentRootNode().getPrefix(namespace);
		return p == null || !p.isEmpty() ? p : null;
	}

	/**
	 * The xs:appinfo of the schema's first xs:annotation, made when missing.
	 */
	public XMLFragment getAppinfo() {
		XMLFragment root = getDocumentRootNode();
		List<XMLFragment> annotations = root.getChildren(ANNOTATION);
		XMLFragment annotation;
		if (annotations.isEmpty()) {
			annotation = new XMLFragment(container, ANNOTATION);
			root.insertChild(0, annotation);
		} else {
			annotation = annotations.get(0);
		}
		List<XMLFragment> appinfos = annotation.getChildren(APPINFO);
		if (!appinfos.isEmpty()) {
			return appinfos.get(0);
		}
		XMLFragment appinfo = new XMLFragment(container, APPINFO);
		annotation.addChild(appinfo);
		return appinfo;
	}

	/**
	 * Puts a new child of the schema element where XML Schema and XBRL want it. Returns false for children that
	 * simply follow the others.
	 */
	public boolean placeChild(XMLFragment child) {
		if (child instanceof XBRLRoleType || child instanceof XBRLArcroleType) {
			String uri = child instanceof XBRLRoleType ? ((XBRLRoleType) child).getRoleAndArcroleURI() : ((XBRLArcroleType) child).getRoleAndArcroleURI();
			List<?> defined = child instanceof XBRLRoleType ? container.getRoleType(uri) : container.getArcroleType(uri);
			if (!defined.isEmpty() && !defined.contains(child)) {
				throw new XBRLRuntimeException((child instanceof XBRLRoleType ? "Role " : "Arcrole ") + uri + " is already defined in the DTS");
			}
			getAppinfo().addChild(child);
			return true;
		}
		if (LINKBASE_REF.equals(child.getNodeName()) || XBRLLinkbase.LINKBASE.equals(child.getNodeName())) {
			getAppinfo().addChild(child);
			return true;
		}
		if (child instanceof XBRLImport || child instanceof XBRLInclude) {
			int i = 0;
			for (Object o : getDocumentRootNode().getContent()) {
				if (o instanceof XMLFragment && !(o instanceof XBRLImport || o instanceof XBRLInclude || ANNOTATION.equals(((XMLFragment) o).getNodeName()))) {
					break;
				}
				i++;
			}
			getDocumentRootNode().insertChild(i, child);
			return true;
		}
		return false;
	}

	private XMLFragment getGlobal(String kind, String name) {
		for (XMLFragment f : getDocumentRootNode().getChildren()) {
			if (XS_NS.equals(f.getNodeName().getNamespaceURI()) && kind.equals(f.getNodeName().getLocalPart())
					&& name.equals(f.getAttributeValue(new QName("name")))) {
				return f;
			}
		}
		return null;
	}

	public XMLElementDefinition getElementDefinitionByName(String name) {
		XMLFragment f = getGlobal("element", name);
		return f instanceof XMLElementDefinition ? (XMLElementDefinition) f : null;
	}

	public XMLFragment getGlobalAttributeByName(String name) {
		return getGlobal("attribute", name);
	}

	public XMLFragment getGlobalAttributeGroupByName(String name) {
		return getGlobal("attributeGroup", name);
	}

	public XMLFragment getGlobalGroupByName(String name) {
		return getGlobal("group", name);
	}

	public XBRLXSDTypeDefinition getGlobalTypeByName(String name) {
		XMLFragment f = getGlobal("complexType", name);
		if (f == null) {
			f = getGlobal("simpleType", name);
		}
		return f instanceof XBRLXSDTypeDefinition ? (XBRLXSDTypeDefinition) f : null;
	}

	/**
	 * Adds a global xs:attribute definition.
	 */
	public void addGlobalAttribute(XMLFragment attribute) {
		getDocumentRootNode().addChild(attribute);
	}

	/**
	 * The import of the namespace, or null.
	 */
	public XBRLImport getImport(String namespace) {
		for (XMLFragment f : getDocumentRootNode().getChildren()) {
			if (f instanceof XBRLImport && namespace != null && namespace.equals(((XBRLImport) f).getNamespace())) {
				return (XBRLImport) f;
			}
		}
		return null;
	}

	/**
	 * Adds an import; an import of the schema's own namespace, or a second import of a namespace from another place, is refused.
	 */
	public void addImport(XBRLImport imp) throws XBRLInconsistentDTSException {
		if (imp.getNamespace() != null && imp.getNamespace().equals(getTargetNamespace())) {
			// XML Schema src-import.1.1: a schema does not import its own target namespace
			throw new XBRLInconsistentDTSException("The schema " + this + " cannot import its own namespace " + imp.getNamespace());
		}
		XBRLImport existing = getImport(imp.getNamespace());
		if (existing != null && existing != imp) {
			if (existing.getSchemaLocation().equals(imp.getSchemaLocation())) {
				return;
			}
			throw new XBRLInconsistentDTSException("The schema " + this + " already imports " + imp.getNamespace() + " from " + existing.getSchemaLocation());
		}
		getDocumentRootNode().addChild(imp);
	}

	/**
	 * Refers to the linkbase from this schema: an embedded linkbase goes into the appinfo, another gets a
	 * link:linkbaseRef (once).
	 */
	public void addLinkbase(XBRLLinkbase lb) {
		if (lb.isEmbedded()) {
			if (lb.getDocumentRootNode().getParent() == null) {
				getAppinfo().addChild(lb.getDocumentRootNode());
			}
			return;
		}
		String href = URITools.relativize(getDocumentURI(), lb.getDocumentURI());
		QName xlinkHref = new QName(XMLFragment.XLINK_NS, "href", "xlink");
		for (XMLFragment f : getAppinfo().getChildren(LINKBASE_REF)) {
			if (href.equals(f.getAttributeValue(xlinkHref))) {
				return;
			}
		}
		XMLFragment ref = new XMLFragment(container, LINKBASE_REF);
		ref.addAttribute(new QName(XMLFragment.XLINK_NS, "type", "xlink"), "simple");
		ref.addAttribute(xlinkHref, href);
		ref.addAttribute(new QName(XMLFragment.XLINK_NS, "arcrole", "xlink"), "http://www.w3.org/1999/xlink/properties/linkbase");
		getAppinfo().addChild(ref);
	}

	/**
	 * The role type of this schema with the URI, or null.
	 */
	public XBRLRoleType getRoleTypeByURI(String uri) {
		for (XMLFragment f : getDocumentRootNode().getDescendantsOrSelf()) {
			if (f instanceof XBRLRoleType && uri.equals(((XBRLRoleType) f).getRoleAndArcroleURI())) {
				return (XBRLRoleType) f;
			}
		}
		return null;
	}

	/**
	 * The arcrole type of this schema with the URI, or null.
	 */
	public XBRLArcroleType getArcroleTypeByURI(String uri) {
		for (XMLFragment f : getDocumentRootNode().getDescendantsOrSelf()) {
			if (f instanceof XBRLArcroleType && uri.equals(((XBRLArcroleType) f).getRoleAndArcroleURI())) {
				return (XBRLArcroleType) f;
			}
		}
		return null;
	}
}
