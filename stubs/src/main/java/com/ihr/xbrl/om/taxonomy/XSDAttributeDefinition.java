// Replacement for the XBRL object-model library's XSDAttributeDefinition, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.XMLFragment;

import javax.xml.namespace.QName;

/**
 * An attribute of a complex type (xs:attribute); a null property is left out.
 */
public class XSDAttributeDefinition extends XMLFragment {
	public XSDAttributeDefinition(String name, String use, QName type, String defaultValue, String fixedValue, String form, QName ref,
			XMLFragment simpleType) {
		super(null, new QName(XBRLTaxonomy.XS_NS, "attribute", "xs"));
		if (name != null) {
			addAttribute("name", name);
		}
		if (ref != null) {
			addAttribute("ref", ref);
		}
		if (type != null) {
			addAttribute("type", type);
		}
		if (use != null) {
			addAttribute("use", use);
		}
		if (defaultValue != null) {
			addAttribute("default", defaultValue);
		}
		if (fixedValue != null) {
			addAttribute("fixed", fixedValue);
		}
		if (form != null) {
			addAttribute("form", form);
		}
		if (simpleType != null) {
			addChild(simpleType);
		}
	}
}
