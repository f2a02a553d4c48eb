// Replacement for the XBRL object-model library's XMLFragment, written from this project's calls.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.DTSBase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.saxon.om.NameChecker;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.QNameValue;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * One XML element: its name, attributes in order, text value, child elements and comments, namespace declarations,
 * its parent and the DTS container it was made for.
 */
public class XMLFragment implements Cloneable {
	/** The xml namespace. */
	public static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
	/** The XLink namespace. */
	public static final String XLINK_NS = "http://www.w3.org/1999/xlink";
	/** The id attribute. */
	public static final QName ID = new QName("id");

	private static final AtomicLong ids = new AtomicLong();

	private DTSContainer container;
	private QName nodeName;
	private final Map<QName, XBRLAttribute> attributes = new LinkedHashMap<QName, XBRLAttribute>();
	private Object value;
	private final List<Object> content = new ArrayList<Object>();
	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
	private XMLFragment parent;
	XMLDocumentImpl document;

	public XMLFragment(DTSContainer container) {
		this.container = container;
	}

	public XMLFragment(DTSContainer container, QName nodeName) {
		this(container);
		this.nodeName = nodeName;
	}

	/**
	 * An element with no namespace.
	 */
	public XMLFragment(DTSContainer container, String localName) {
		this(container, new QName(localName));
	}

	public XMLFragment(DTSContainer container, String localName, String namespace) {
		this(container, new QName(namespace, localName));
	}

	/**
	 * A new id, unique in this run.
	 */
	public static String generateId() {
		return "ID_" + ids.incrementAndGet() + "_" + Long.toHexString(System.nanoTime() & 0xffffff);
	}

	/**
	 * The namespace of a well-known prefix (xbrli, link, xlink, xs, …), or null.
	 */
	public static String getStaticNamespace(String prefix) {
		return StandardDocuments.namespaceOfPrefix(prefix);
	}

	/**
	 * The nodes of an XML content (text and elements mixed, with no root element): elements with their namespace
	 * declarations, attributes and content, and text as text nodes (fragments without a name).
	 */
	public static Vector<XMLFragment> parse(DTSContainer container, String xml) throws XBRLValidationException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(new InputSource(new StringReader("<content>" + xml + "</content>"))).getDocumentElement();
		} catch (Exception e) {
			throw new XBRLValidationException("The content is not well-formed XML: " + e.getMessage(), e);
		}
		return fromNodes(container, root);
	}

	private static Vector<XMLFragment> fromNodes(DTSContainer container, Element e) {
		Vector<XMLFragment> list = new Vector<XMLFragment>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Text) {
				XMLFragment text = new XMLFragment(container);
				text.setValue(n.getNodeValue());
				list.add(text);
			} else if (n instanceof Element) {
				XMLFragment f = new XMLFragment(container, DocumentReader.name(n));
				DocumentReader.copyAttributes((Element) n, f);
				for (XMLFragment child : fromNodes(container, (Element) n)) {
					f.addChild(child);
				}
				list.add(f);
			}
		}
		return list;
	}

	public DTSContainer getContainer() {
		return container;
	}

	public QName getNodeName() {
		return nodeName;
	}

	public void setNodeName(QName nodeName) {
		this.nodeName = nodeName;
	}

	public XMLFragment getParent() {
		return parent;
	}

	/**
	 * The document holding this element, or null when it is not (yet) in one.
	 */
	public XMLDocumentImpl getDocument() {
		XMLFragment f = this;
		while (f.parent != null) {
			f = f.parent;
		}
		return f.document;
	}

	/**
	 * The URI of the document holding this element, or null.
	 */
	public URI getDocumentURI() {
		XMLDocumentImpl d = getDocument();
		return d instanceof XMLDocumentURI ? ((XMLDocumentURI) d).getDocumentURI() : null;
	}

	// ---------------------------------------------------------------- attributes

	public void addAttribute(XBRLAttribute attribute) {
		attributes.put(attribute.getNodeName(), attribute);
	}

	public void addAttribute(QName name, String value) {
		addAttribute(new XBRLAttribute(name, value));
	}

	public void addAttribute(QName name, AtomicValue value) {
		addAttribute(new XBRLAttribute(name, value));
	}

	public void addAttribute(QName name, QName value) {
		addAttribute(new XBRLAttribute(name, new QNameValue(value.getPrefix(), value.getNamespaceURI(), value.getLocalPart())));
	}

	public void addAttribute(QName name, URI value) {
		addAttribute(new XBRLAttribute(name, value.toString()));
	}

	public void addAttribute(String localName, String value) {
		addAttribute(new QName(localName), value);
	}

	public void addAttribute(String localName, AtomicValue value) {
		addAttribute(new QName(localName), value);
	}

	public void addAttribute(String localName, QName value) {
		addAttribute(new QName(localName), value);
	}

	public XBRLAttribute getAttribute(QName name) {
		return attributes.get(name);
	}

	/**
	 * The text of an attribute, or null when it is absent.
	 */
	public String getAttributeValue(QName name) {
		XBRLAttribute a = attributes.get(name);
		return a == null ? null : a.getStringValue();
	}

	/**
	 * The value of a QName-typed attribute, its prefix resolved in the scope of this element; null when absent.
	 */
	public QName getAttributeQName(QName name) {
		XBRLAttribute a = attributes.get(name);
		if (a == null) {
			return null;
		}
		if (a.getValue() instanceof QNameValue) {
			return ((QNameValue) a.getValue()).toJaxpQName();
		}
		return resolveQName(a.getStringValue());
	}

	/**
	 * A prefixed name (prefix:local) resolved with the namespaces in scope, then the well-known prefixes.
	 */
	public QName resolveQName(String text) {
		String t = text.trim();
		int i = t.indexOf(':');
		String prefix = i < 0 ? "" : t.substring(0, i);
		String ns = getNamespaceURI(prefix);
		if (ns == null && !prefix.isEmpty()) {
			ns = getStaticNamespace(prefix);
		}
		return new QName(ns == null ? "" : ns, t.substring(i + 1), prefix);
	}

	public void removeAttribute(QName name) {
		attributes.remove(name);
	}

	public Iterator<XBRLAttribute> getAttributes() {
		return allAttributes();
	}

	/**
	 * Every attribute, as written in the document.
	 */
	Iterator<XBRLAttribute> allAttributes() {
		return new ArrayList<XBRLAttribute>(attributes.values()).iterator();
	}

	/**
	 * Adds (or replaces) the given attributes.
	 */
	public void setAttributes(Collection<XBRLAttribute> attributes) {
		for (XBRLAttribute a : attributes) {
			addAttribute(a);
		}
	}

	public String getId() {
		return getAttributeValue(ID);
	}

	/**
	 * Sets the id; it must be an NCName not used by another element of the same document.
	 */
	public void setId(String id) throws XBRLInconsistentDTSException {
		if (id == null || !NameChecker.isValidNCName(id)) {
			throw new XBRLInconsistentDTSException("'" + id + "' is not a valid id");
		}
		XMLDocumentImpl doc = getDocument();
		XMLFragment other = doc == null ? null : doc.getElementById(id);
		if (other != null && other != this) {
			throw new XBRLInconsistentDTSException("The id '" + id + "' is already used in " + doc);
		}
		addAttribute(ID, id);
	}

	/**
	 * Sets xml:lang.
	 */
	public void setLang(String lang) {
		addAttribute(new QName(XML_NS, "lang", "xml"), lang);
	}

	public String getLang() {
		return getAttributeValue(new QName(XML_NS, "lang", "xml"));
	}

	// ---------------------------------------------------------------- value

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(AtomicValue value) {
		this.value = value;
	}

	public void setValue(QName value) {
		this.value = new QNameValue(value.getPrefix(), value.getNamespaceURI(), value.getLocalPart());
	}

	/**
	 * The text value (String, Saxon atomic value, or null).
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * The text of this element, without its children's text.
	 */
	public String getStringValue() {
		return XBRLAttribute.text(value);
	}

	// ---------------------------------------------------------------- content

	public void addChild(XMLFragment child) {
		if (parent == null && document instanceof XBRLTaxonomy && ((XBRLTaxonomy) document).placeChild(child)) {
			return;
		}
		if (child.parent != null && child.parent != this) {
			child.parent.content.remove(child);
		}
		if (!content.contains(child)) {
			content.add(child);
		}
		child.parent = this;
	}

	/**
	 * Puts the child before the given position of the content.
	 */
	public void insertChild(int index, XMLFragment child) {
		if (child.parent != null) {
			child.parent.content.remove(child);
		}
		content.add(Math.min(index, content.size()), child);
		child.parent = this;
	}

	public void removeChild(XMLFragment child) {
		if (content.remove(child)) {
			child.parent = null;
		}
	}

	public void addComment(String comment) {
		content.add(new Comment(comment));
	}

	/**
	 * The child elements, text nodes and comments in order (comments as {@link Comment}).
	 */
	public List<Object> getContent() {
		return content;
	}

	/**
	 * The child elements in order.
	 */
	public Iterator<XMLFragment> getElements() {
		return getChildren().iterator();
	}

	public List<XMLFragment> getChildren() {
		List<XMLFragment> list = new ArrayList<XMLFragment>();
		for (Object o : content) {
			if (o instanceof XMLFragment && ((XMLFragment) o).nodeName != null) {
				list.add((XMLFragment) o);
			}
		}
		return list;
	}

	/**
	 * The child elements with this name.
	 */
	public List<XMLFragment> getChildren(QName name) {
		List<XMLFragment> list = new ArrayList<XMLFragment>();
		for (XMLFragment f : getChildren()) {
			if (name.equals(f.getNodeName())) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * This element and all the elements below it, in document order.
	 */
	public List<XMLFragment> getDescendantsOrSelf() {
		List<XMLFragment> list = new ArrayList<XMLFragment>();
		collect(list);
		return list;
	}

	private void collect(List<XMLFragment> list) {
		list.add(this);
		for (XMLFragment f : getChildren()) {
			f.collect(list);
		}
	}

	// ---------------------------------------------------------------- namespaces

	public void addNamespace(String prefix, String namespace) {
		namespaces.put(prefix == null ? "" : prefix, namespace);
	}

	public Map<String, String> getNamespaces() {
		return namespaces;
	}

	/**
	 * The namespace bound to the prefix on this element or an ancestor, or null.
	 */
	public String getNamespaceURI(String prefix) {
		for (XMLFragment f = this; f != null; f = f.parent) {
			String ns = f.namespaces.get(prefix == null ? "" : prefix);
			if (ns != null) {
				return ns;
			}
		}
		if ("xml".equals(prefix)) {
			return XML_NS;
		}
		return null;
	}

	/**
	 * A prefix bound to the namespace on this element or an ancestor, or null.
	 */
	public String getPrefix(String namespace) {
		for (XMLFragment f = this; f != null; f = f.parent) {
			for (Map.Entry<String, String> e : f.namespaces.entrySet()) {
				if (e.getValue().equals(namespace)) {
					return e.getKey();
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- extended links

	/**
	 * The extended links that are children of this element.
	 */
	public Iterator<XBRLExtendedLink> getExtendedLinks() {
		List<XBRLExtendedLink> list = new ArrayList<XBRLExtendedLink>();
		for (XMLFragment f : getChildren()) {
			if (f instanceof XBRLExtendedLink) {
				list.add((XBRLExtendedLink) f);
			}
		}
		return list.iterator();
	}

	/**
	 * The extended links below this element with the role of the role type.
	 */
	public Iterator<XBRLExtendedLink> getExtendedLinks(XBRLRoleType role) {
		List<XBRLExtendedLink> list = new ArrayList<XBRLExtendedLink>();
		for (Iterator<XBRLExtendedLink> i = getExtendedLinks(); i.hasNext();) {
			XBRLExtendedLink l = i.next();
			if (role.getRoleAndArcroleURI().equals(l.getRole())) {
				list.add(l);
			}
		}
		return list.iterator();
	}

	public void addExtendedLink(XBRLExtendedLink link) {
		addChild(link);
	}

	// ---------------------------------------------------------------- relationships

	/**
	 * The relationships of the DTS that start at this element.
	 */
	public Iterator<XBRLRelationship> getFromRelationships() {
		List<XBRLRelationship> list = new ArrayList<XBRLRelationship>();
		for (XBRLRelationship r : container.getRelationships()) {
			if (r.getFrom() == this) {
				list.add(r);
			}
		}
		return list.iterator();
	}

	/**
	 * The relationships that start at this element with the arcrole, in the base (link name and role).
	 */
	public Iterator<XBRLRelationship> getFromRelationships(XBRLArcroleType arcrole, DTSBase base) {
		List<XBRLRelationship> list = new ArrayList<XBRLRelationship>();
		for (Iterator<XBRLRelationship> i = getFromRelationships(); i.hasNext();) {
			XBRLRelationship r = i.next();
			if (r.getArcroleURI().equals(arcrole.getRoleAndArcroleURI()) && (base == null || base.contains(r))) {
				list.add(r);
			}
		}
		return list.iterator();
	}

	/**
	 * The bases (link name and role) of the relationships that start or end at this element. Fails when the element
	 * is not in a document of the DTS, since no locator can then point at it.
	 */
	public Iterator<DTSBase> getRelationshipsBases() throws XBRLValidationException {
		if (getDocumentURI() == null) {
			throw new XBRLValidationException("The element " + this + " is not in a document of the DTS, so its relationships cannot be told");
		}
		Set<DTSBase> set = new LinkedHashSet<DTSBase>();
		for (XBRLRelationship r : container.getRelationships()) {
			if (r.getFrom() == this || r.getTo() == this) {
				set.add(r.getBase());
			}
		}
		return set.iterator();
	}

	// ---------------------------------------------------------------- equality

	/**
	 * XBRL s-equality: same name, same attributes (ids and XLink labels aside), same text and s-equal children in
	 * order.
	 */
	public boolean s_equal2(XMLFragment other) {
		if (other == null || !nodeName.equals(other.nodeName) || !getStringValue().trim().equals(other.getStringValue().trim())) {
			return false;
		}
		if (!comparableAttributes().equals(other.comparableAttributes())) {
			return false;
		}
		List<XMLFragment> a = getChildren();
		List<XMLFragment> b = other.getChildren();
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!a.get(i).s_equal2(b.get(i))) {
				return false;
			}
		}
		return true;
	}

	private Map<QName, String> comparableAttributes() {
		Map<QName, String> map = new LinkedHashMap<QName, String>();
		for (XBRLAttribute a : attributes.values()) {
			QName n = a.getNodeName();
			if (!n.equals(ID) && !n.equals(new QName(XLINK_NS, "label"))) {
				map.put(n, a.getStringValue());
			}
		}
		return map;
	}

	/**
	 * A deep copy, outside any document: name, attributes, value, namespaces and content.
	 */
	@Override
	public XMLFragment clone() {
		XMLFragment copy = new XMLFragment(container, nodeName);
		copy.attributes.putAll(attributes);
		copy.value = value;
		copy.namespaces.putAll(namespaces);
		for (Object o : content) {
			if (o instanceof XMLFragment) {
				copy.addChild(((XMLFragment) o).clone());
			} else {
				copy.content.add(o);
			}
		}
		return copy;
	}

	@Override
	public String toString() {
		String id = getId();
		return (nodeName == null ? "(unnamed)" : nodeName.toString()) + (id == null ? "" : "#" + id);
	}

	/**
	 * A comment among the content of an element.
	 */
	public static final class Comment {
		private final String text;

		public Comment(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
