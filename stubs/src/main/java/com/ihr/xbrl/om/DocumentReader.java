// Replacement for the XBRL object-model library's document parser, written from this project's calls: it reads local
// schemas and linkbases with JAXP into the same model the builder makes.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.exLinks.CalculationLinkbase;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.LabelLinkbase;
import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.exLinks.ReferenceLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLabelResource;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLLocator;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLImport;
import com.ihr.xbrl.om.taxonomy.XBRLInclude;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.om.taxonomy.XBRLTuple;
import com.ihr.xbrl.om.taxonomy.XBRLUsedOn;
import com.ihr.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a schema (xs:schema) or a linkbase (link:linkbase) into a document of the container, each element made the
 * model class of its kind.
 */
class DocumentReader {
	private static final String XS = XBRLTaxonomy.XS_NS;
	private static final String LINK = XBRLLinkbase.LINK_NS;
	private static final QName XLINK_TYPE = XBRLExtendedLink.XLINK_TYPE;
	private static final QName XLINK_HREF = XBRLLocator.XLINK_HREF;

	private final DTSContainer container;

	DocumentReader(DTSContainer container) {
		this.container = container;
	}

	XBRLDocument read(URI uri, Source source) throws DTSDiscoveryException {
		Document dom;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder b = f.newDocumentBuilder();
			if (source instanceof StreamSource && ((StreamSource) source).getInputStream() != null) {
				dom = b.parse(new InputSource(((StreamSource) source).getInputStream()));
			} else {
				if (!"file".equals(uri.getScheme())) {
					throw new DTSDiscoveryException("Only local files and the standard XBRL documents can be loaded: " + uri);
				}
				dom = b.parse(uri.toString());
			}
		} catch (DTSDiscoveryException e) {
			throw e;
		} catch (Exception e) {
			throw new DTSDiscoveryException("Cannot read " + uri + ": " + e.getMessage(), e);
		}
		Element root = dom.getDocumentElement();
		XBRLDocument doc;
		if (XS.equals(root.getNamespaceURI()) && "schema".equals(root.getLocalName())) {
			doc = new XBRLTaxonomy(container, true);
		} else if (LINK.equals(root.getNamespaceURI()) && "linkbase".equals(root.getLocalName())) {
			doc = new XBRLLinkbase(container, true);
		} else {
			throw new DTSDiscoveryException(uri + " is neither a schema nor a linkbase");
		}
		doc.setURI(uri);
		XMLFragment rootFragment = doc.getDocumentRootNode();
		for (String p : new LinkedHashSet<String>(rootFragment.getNamespaces().keySet())) {
			rootFragment.getNamespaces().remove(p);
		}
		for (java.util.Iterator<XBRLAttribute> i = rootFragment.getAttributes(); i.hasNext();) {
			rootFragment.removeAttribute(i.next().getNodeName());
		}
		copy(root, rootFragment);
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				rootFragment.addChild(build((Element) n, rootFragment));
			}
		}
		return doc;
	}

	/**
	 * Copies the namespace declarations, attributes and text of the element.
	 */
	private static void copy(Element e, XMLFragment f) {
		copyAttributes(e, f);
		StringBuilder text = new StringBuilder();
		boolean elements = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			} else if (n instanceof Element) {
				elements = true;
			}
		}
		String t = text.toString();
		if (!elements || !t.trim().isEmpty()) {
			f.setValue(elements ? t.trim() : t);
		}
	}

	/**
	 * Copies the namespace declarations and attributes of the element.
	 */
	static void copyAttributes(Element e, XMLFragment f) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if ("http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
				f.addNamespace("xmlns".equals(a.getPrefix()) ? a.getLocalName() : "", a.getValue());
			} else {
				f.addAttribute(name(a), a.getValue());
			}
		}
	}

	/**
	 * The name of an element or attribute.
	 */
	static QName name(Node n) {
		return new QName(n.getNamespaceURI() == null ? "" : n.getNamespaceURI(), n.getLocalName(), n.getPrefix() == null ? "" : n.getPrefix());
	}

	private XMLFragment build(Element e, XMLFragment parent) {
		QName name = name(e);
		XMLFragment f = make(e, name, parent);
		f.setNodeName(name);
		copy(e, f);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				f.addChild(build((Element) n, f));
			} else if (n.getNodeType() == Node.COMMENT_NODE) {
				f.addComment(n.getNodeValue());
			}
		}
		return f;
	}

	/**
	 * The model object for an element, chosen by its name, its xlink:type and its parent.
	 */
	private XMLFragment make(Element e, QName name, XMLFragment parent) {
		String ns = name.getNamespaceURI();
		String local = name.getLocalPart();
		boolean top = parent.getParent() == null;
		if (XS.equals(ns) && top) {
			switch (local) {
			case "element":
				return elementDefinition(e);
			case "complexType":
			case "simpleType":
				return new XBRLXSDTypeDefinition(container);
			case "import":
				return new XBRLImport(container);
			case "include":
				return new XBRLInclude(container);
			default:
				break;
			}
		}
		if (LINK.equals(ns)) {
			switch (local) {
			case "roleType":
				return new XBRLRoleType(container);
			case "arcroleType":
				return new XBRLArcroleType(container);
			case "usedOn":
				return new XBRLUsedOn(container);
			case "loc":
				return new XBRLLocator(container);
			default:
				break;
			}
		}
		String type = e.getAttributeNS(XMLFragment.XLINK_NS, "type");
		if ("extended".equals(type)) {
			return extendedLink(name);
		}
		if ("resource".equals(type)) {
			return LabelLinkbase.lbResource.equals(name) ? new XBRLLabelResource(container) : new XBRLResource(container);
		}
		if ("locator".equals(type)) {
			return new XBRLLocator(container);
		}
		return new XMLFragment(container, name);
	}

	private XMLFragment extendedLink(QName name) {
		if (LabelLinkbase.lbType.equals(name)) {
			return new LabelLinkbase(container);
		} else if (ReferenceLinkbase.lbType.equals(name)) {
			return new ReferenceLinkbase(container);
		} else if (PresentationLinkbase.lbType.equals(name)) {
			return new PresentationLinkbase(container);
		} else if (CalculationLinkbase.lbType.equals(name)) {
			return new CalculationLinkbase(container);
		} else if (DefinitionLinkbase.lbType.equals(name)) {
			return new DefinitionLinkbase(container);
		} else if (GenericLinkbase.lbType.equals(name)) {
			return new GenericLinkbase(container);
		}
		return new XBRLExtendedLink(container);
	}

	/**
	 * An item or tuple when its substitution group is one of the heads (or an XDT item head); a plain element
	 * declaration otherwise.
	 */
	private XMLElementDefinition elementDefinition(Element e) {
		String sg = e.getAttribute("substitutionGroup");
		String local = sg.substring(sg.indexOf(':') + 1);
		String prefix = sg.indexOf(':') < 0 ? null : sg.substring(0, sg.indexOf(':'));
		String ns = e.lookupNamespaceURI(prefix);
		if (XBRLItem.XBRLI_NS.equals(ns) && "item".equals(local)
				|| "http://xbrl.org/2005/xbrldt".equals(ns) && ("hypercubeItem".equals(local) || "dimensionItem".equals(local))) {
			return new XBRLItem(container);
		}
		if (XBRLItem.XBRLI_NS.equals(ns) && "tuple".equals(local)) {
			return new XBRLTuple(container);
		}
		if (!e.getAttributeNS(XBRLItem.XBRLI_NS, "periodType").isEmpty()) {
			return new XBRLItem(container);
		}
		return new XMLElementDefinition(container);
	}

	/**
	 * The documents that this one refers to: imports, includes, linkbase references, role and arcrole references and
	 * locators, resolved against its base.
	 */
	static Set<URI> references(XMLDocumentURI doc) {
		Set<URI> set = new LinkedHashSet<URI>();
		URI base = doc.getDocumentURI();
		if (base == null) {
			return set;
		}
		for (XMLFragment f : doc.getDocumentRootNode().getDescendantsOrSelf()) {
			String href = null;
			if (f instanceof XBRLImport || f instanceof XBRLInclude) {
				href = f.getAttributeValue(new QName("schemaLocation"));
			} else if (f.getAttributeValue(XLINK_HREF) != null && !"arc".equals(f.getAttributeValue(XLINK_TYPE))) {
				href = f.getAttributeValue(XLINK_HREF);
			}
			if (href != null && !href.isEmpty() && !href.startsWith("#")) {
				try {
					URI u = base.resolve(href.trim());
					set.add(new URI(u.getScheme(), u.getSchemeSpecificPart(), null));
				} catch (Exception ex) {
					// not a URI: nothing to discover
				}
			}
		}
		return set;
	}
}
