// Replacement for the XBRL object-model library's XMLDocumentImpl, written from this project's calls.
package com.ihr.xbrl.om;

import com.ihr.xbrl.om.errors.XBRLSerializationException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;

/**
 * An XML document: leading comments and a root element. It is written as indented XML with every prefix that its
 * names use declared on the root.
 */
public class XMLDocumentImpl {
	private XMLFragment root;
	private Vector<String> comments = new Vector<String>();

	public XMLDocumentImpl(XMLFragment root) {
		setDocumentRootNode(root);
	}

	protected XMLDocumentImpl() {
	}

	public XMLFragment getDocumentRootNode() {
		return root;
	}

	protected void setDocumentRootNode(XMLFragment root) {
		this.root = root;
		root.document = this;
	}

	public void setComments(Vector<String> comments) {
		this.comments = comments;
	}

	public Vector<String> getComments() {
		return comments;
	}

	/**
	 * The element of this document with the id, or null.
	 */
	public XMLFragment getElementById(String id) {
		if (id == null || root == null) {
			return null;
		}
		for (XMLFragment f : root.getDescendantsOrSelf()) {
			if (id.equals(f.getId())) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Writes the document to a file: URI, creating the folders it needs.
	 */
	public void save(URI uri) throws XBRLSerializationException {
		try {
			File f = new File(uri);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			Files.write(f.toPath(), toXML().getBytes(StandardCharsets.UTF_8));
		} catch (IOException | IllegalArgumentException e) {
			throw new XBRLSerializationException("Cannot write " + uri + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The document as indented XML text.
	 */
	public String toXML() {
		Map<String, String> ns = new LinkedHashMap<String, String>();
		for (XMLFragment f : root.getDescendantsOrSelf()) {
			for (Map.Entry<String, String> e : f.getNamespaces().entrySet()) {
				if (!ns.containsKey(e.getKey()) && !ns.containsValue(e.getValue())) {
					ns.put(e.getKey(), e.getValue());
				}
			}
		}
		for (XMLFragment f : root.getDescendantsOrSelf()) {
			declare(ns, f.getNodeName(), true);
			for (java.util.Iterator<XBRLAttribute> i = f.allAttributes(); i.hasNext();) {
				XBRLAttribute a = i.next();
				declare(ns, a.getNodeName(), false);
				if (a.getValue() instanceof QNameValue) {
					declare(ns, ((QNameValue) a.getValue()).toJaxpQName(), false);
				}
			}
			if (f.getValue() instanceof QNameValue) {
				declare(ns, ((QNameValue) f.getValue()).toJaxpQName(), false);
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		for (String c : comments) {
			sb.append("<!--").append(c.replace("--", "- -")).append("-->\n");
		}
		write(sb, root, ns, 0, true);
		return sb.toString();
	}

	private static String prefixOf(Map<String, String> ns, String namespace) {
		for (Map.Entry<String, String> e : ns.entrySet()) {
			if (e.getValue().equals(namespace)) {
				return e.getKey();
			}
		}
		return null;
	}

	/**
	 * Binds the namespace of the name: to its own prefix when that is free, else to a new one. Attributes never take
	 * the default namespace.
	 */
	private static void declare(Map<String, String> ns, QName name, boolean element) {
		String uri = name.getNamespaceURI();
		if (uri == null || uri.isEmpty() || XMLFragment.XML_NS.equals(uri)) {
			return;
		}
		String p = prefixOf(ns, uri);
		if (p != null && (element || !p.isEmpty())) {
			return;
		}
		String wanted = name.getPrefix();
		if (wanted.isEmpty() && !element) {
			wanted = StandardDocuments.usualPrefix(uri);
		}
		if (wanted == null || (wanted.isEmpty() && !element) || ns.containsKey(wanted)) {
			int n = 1;
			String base = wanted == null || wanted.isEmpty() ? "ns" : wanted;
			while (ns.containsKey(base + n)) {
				n++;
			}
			wanted = base + n;
		}
		ns.put(wanted, uri);
	}

	private static String name(Map<String, String> ns, QName name, boolean element) {
		String uri = name.getNamespaceURI();
		if (uri == null || uri.isEmpty()) {
			return name.getLocalPart();
		}
		if (XMLFragment.XML_NS.equals(uri)) {
			return "xml:" + name.getLocalPart();
		}
		String p = null;
		if (name.getPrefix().length() > 0 && uri.equals(ns.get(name.getPrefix()))) {
			p = name.getPrefix();
		}
		if (p == null) {
			for (Map.Entry<String, String> e : ns.entrySet()) {
				if (e.getValue().equals(uri) && (element || !e.getKey().isEmpty())) {
					p = e.getKey();
					break;
				}
			}
		}
		return p == null || p.isEmpty() ? name.getLocalPart() : p + ":" + name.getLocalPart();
	}

	private static String text(Map<String, String> ns, Object value) {
		if (value instanceof QNameValue) {
			return name(ns, ((QNameValue) value).toJaxpQName(), false);
		}
		return XBRLAttribute.text(value);
	}

	/**
	 * A negative depth writes the element inline, as the content of an element that holds text nodes must be.
	 */
	private static void write(StringBuilder sb, XMLFragment f, Map<String, String> ns, int depth, boolean isRoot) {
		if (f.getNodeName() == null) {
			sb.append(escape(text(ns, f.getValue()), false));
			return;
		}
		indent(sb, depth);
		String tag = name(ns, f.getNodeName(), true);
		sb.append('<').append(tag);
		if (isRoot) {
			for (Map.Entry<String, String> e : ns.entrySet()) {
				sb.append(e.getKey().isEmpty() ? " xmlns" : " xmlns:" + e.getKey()).append("=\"").append(escape(e.getValue(), true)).append('"');
			}
		} else if (f.getNodeName().getNamespaceURI().isEmpty() && ns.containsKey("")) {
			sb.append(" xmlns=\"\"");
		}
		for (java.util.Iterator<XBRLAttribute> i = f.allAttributes(); i.hasNext();) {
			XBRLAttribute a = i.next();
			sb.append(' ').append(name(ns, a.getNodeName(), false)).append("=\"").append(escape(text(ns, a.getValue()), true)).append('"');
		}
		List<Object> content = f.getContent();
		String value = text(ns, f.getValue());
		String nl = depth < 0 ? "" : "\n";
		if (content.isEmpty() && value.isEmpty()) {
			sb.append("/>").append(nl);
			return;
		}
		sb.append('>');
		if (content.isEmpty()) {
			sb.append(escape(value, false)).append("</").append(tag).append('>').append(nl);
			return;
		}
		boolean mixed = depth < 0;
		for (Object o : content) {
			mixed |= o instanceof XMLFragment && ((XMLFragment) o).getNodeName() == null;
		}
		int inner = mixed ? -1 : depth + 1;
		sb.append(escape(value, false)).append(mixed ? "" : "\n");
		for (Object o : content) {
			if (o instanceof XMLFragment) {
				write(sb, (XMLFragment) o, ns, inner, false);
			} else {
				indent(sb, inner);
				sb.append("<!--").append(((XMLFragment.Comment) o).getText().replace("--", "- -")).append("-->").append(mixed ? "" : "\n");
			}
		}
		indent(sb, mixed ? -1 : depth);
		sb.append("</").append(tag).append('>').append(nl);
	}

	private static void indent(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
