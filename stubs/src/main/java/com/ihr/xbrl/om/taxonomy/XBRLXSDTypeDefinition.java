// Replacement for the XBRL object-model library's XBRLXSDTypeDefinition, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLDocumentImpl;
import com.ihr.xbrl.om.XMLFragment;

import javax.xml.namespace.QName;

/**
 * A type: a global xs:complexType or xs:simpleType of a schema, or a reference to one by its name.
 */
public class XBRLXSDTypeDefinition extends XMLFragment {
	private final QName reference;

	/**
	 * A type definition read from a schema (its node name is xs:complexType or xs:simpleType).
	 */
	public XBRLXSDTypeDefinition(DTSContainer container) {
		super(container);
		this.reference = null;
	}

	/**
	 * A reference to the type with this name.
	 */
	public XBRLXSDTypeDefinition(DTSContainer container, QName name) {
		super(container, name);
		this.reference = name;
	}

	/**
	 * The type's name: in the target namespace of its schema for a definition.
	 */
	public QName getName() {
		if (reference != null) {
			return reference;
		}
		XMLDocumentImpl d = getDocument();
		String ns = d instanceof XBRLTaxonomy && ((XBRLTaxonomy) d).getTargetNamespace() != null ? ((XBRLTaxonomy) d).getTargetNamespace() : "";
		String prefix = d instanceof XBRLTaxonomy ? ((XBRLTaxonomy) d).getPrefix(ns) : null;
		return new QName(ns, getAttributeValue(new QName("name")), prefix == null ? "" : prefix);
	}
}
