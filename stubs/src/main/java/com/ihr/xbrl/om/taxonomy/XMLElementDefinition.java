// Replacement for the XBRL object-model library's XMLElementDefinition, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLDocumentImpl;
import com.ihr.xbrl.om.XMLFragment;

import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A global element declaration (xs:element) of a schema.
 */
public class XMLElementDefinition extends XMLFragment {
	public static final QName ELEMENT = new QName(XBRLTaxonomy.XS_NS, "element", "xs");
	protected static final QName NAME = new QName("name");
	protected static final QName TYPE = new QName("type");
	protected static final QName SUBSTITUTION_GROUP = new QName("substitutionGroup");

	/**
	 * An element declaration read from a schema.
	 */
	public XMLElementDefinition(DTSContainer container) {
		super(container, ELEMENT);
	}

	/**
	 * A new element declaration added to the schema. A null type, substitution group, abstract or nillable is left
	 * out; the two digit counts are -1 when not given; the content, when given, becomes the element's anonymous
	 * complex type.
	 */
	public XMLElementDefinition(XBRLTaxonomy tx, String name, XBRLXSDTypeDefinition type, QName substitutionGroup, Boolean abstractValue,
			Boolean nillable, int fractionDigits, int totalDigits, XSDComposition content) {
		this(tx.getContainer());
		addAttribute(NAME, name);
		if (type != null && content == null) {
			addAttribute(TYPE, type.getName());
		}
		if (substitutionGroup != null) {
			addAttribute(SUBSTITUTION_GROUP, substitutionGroup);
		}
		if (abstractValue != null) {
			addAttribute("abstract", abstractValue.toString());
		}
		if (nillable != null) {
			addAttribute("nillable", nillable.toString());
		}
		if (content != null) {
			addChild(content.toComplexType());
		}
		tx.getDocumentRootNode().addChild(this);
	}

	public String getName() {
		return getAttributeValue(NAME);
	}

	/**
	 * The schema that declares this element, or null.
	 */
	public XBRLTaxonomy getTaxonomy() {
		XMLDocumentImpl d = getDocument();
		return d instanceof XBRLTaxonomy ? (XBRLTaxonomy) d : null;
	}

	/**
	 * The element's name in the target namespace of its schema, with the prefix the schema binds to it.
	 */
	public QName getQName() {
		XBRLTaxonomy tx = getTaxonomy();
		String ns = tx == null || tx.getTargetNamespace() == null ? "" : tx.getTargetNamespace();
		String prefix = tx == null ? null : tx.getPrefix(ns);
		return new QName(ns, getName(), prefix == null ? "" : prefix);
	}

	/**
	 * The type: the global definition the DTS holds, or a reference to it by name; null when untyped.
	 */
	public XBRLXSDTypeDefinition getType() {
		QName t = getAttributeQName(TYPE);
		if (t == null) {
			return null;
		}
		XBRLXSDTypeDefinition def = getContainer() == null ? null : getContainer().getTypeDefinition(t);
		return def != null ? def : new XBRLXSDTypeDefinition(getContainer(), t);
	}

	public QName getSubstitutionGroup() {
		return getAttributeQName(SUBSTITUTION_GROUP);
	}

	public boolean isAbstract() {
		return "true".equals(getAttributeValue(new QName("abstract")));
	}

	/**
	 * True when the substitution group chain of this element reaches the named head.
	 */
	public boolean isInSubstitutionGroup(QName head) {
		Set<QName> seen = new HashSet<QName>();
		for (QName sg = getSubstitutionGroup(); sg != null && seen.add(sg);) {
			if (sg.equals(head)) {
				return true;
			}
			XMLElementDefinition next = getContainer().getConcept(sg);
			sg = next == null ? null : next.getSubstitutionGroup();
		}
		return false;
	}

	/**
	 * True when the given element is in the substitution group headed by this element (the callers ask
	 * head.isInSubstitutionGroup(element), e.g. dimensionItem.isInSubstitutionGroup(dimension)).
	 */
	public boolean isInSubstitutionGroup(XMLElementDefinition element) {
		return element.isInSubstitutionGroup(getQName());
	}
}
