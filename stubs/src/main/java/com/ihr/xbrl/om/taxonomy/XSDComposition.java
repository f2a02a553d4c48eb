// Replacement for the XBRL object-model library's XSDComposition, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A compositor of a content model (kind 0 xs:all, 1 xs:choice, 2 xs:sequence) with its particles, and the attributes
 * of the complex type it is the content of.
 */
public class XSDComposition extends XSDParticle {
	private static final String[] KINDS = { "all", "choice", "sequence" };
	private final List<XSDAttributeDefinition> attributeDefinitions = new ArrayList<XSDAttributeDefinition>();

	public XSDComposition(int kind, int minOccurs, int maxOccurs) {
		super(KINDS[kind], minOccurs, maxOccurs);
	}

	public void addAll(Collection<XSDParticle> particles) {
		for (XSDParticle p : particles) {
			addChild(p);
		}
	}

	/**
	 * Adds an attribute to the complex type; its name may be used once.
	 */
	public void addAttribute(XSDAttributeDefinition attribute) throws XBRLInconsistentDTSException {
		for (XSDAttributeDefinition a : attributeDefinitions) {
			if (a.getAttributeValue(new QName("name")).equals(attribute.getAttributeValue(new QName("name")))) {
				throw new XBRLInconsistentDTSException("The attribute " + a.getAttributeValue(new QName("name")) + " is already defined");
			}
		}
		attributeDefinitions.add(attribute);
	}

	/**
	 * The anonymous complex type with this composition and the attributes:
	 * xs:complexType/xs:complexContent/xs:restriction base="xs:anyType".
	 */
	XMLFragment toComplexType() {
		XMLFragment type = new XMLFragment(null, new QName(XBRLTaxonomy.XS_NS, "complexType", "xs"));
		XMLFragment content = new XMLFragment(null, new QName(XBRLTaxonomy.XS_NS, "complexContent", "xs"));
		XMLFragment restriction = new XMLFragment(null, new QName(XBRLTaxonomy.XS_NS, "restriction", "xs"));
		restriction.addAttribute("base", new QName(XBRLTaxonomy.XS_NS, "anyType", "xs"));
		type.addChild(content);
		content.addChild(restriction);
		restriction.addChild(this);
		for (XSDAttributeDefinition a : attributeDefinitions) {
			restriction.addChild(a);
		}
		return type;
	}
}
