// Replacement for the XBRL object-model library's XSDParticle, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.XMLFragment;

import javax.xml.namespace.QName;

/**
 * A particle of a content model, with its minOccurs and maxOccurs (Integer.MAX_VALUE is unbounded).
 */
public abstract class XSDParticle extends XMLFragment {
	protected XSDParticle(String kind, int minOccurs, int maxOccurs) {
		super(null, new QName(XBRLTaxonomy.XS_NS, kind, "xs"));
		if (minOccurs != 1) {
			addAttribute("minOccurs", String.valueOf(minOccurs));
		}
		if (maxOccurs != 1) {
			addAttribute("maxOccurs", maxOccurs == Integer.MAX_VALUE ? "unbounded" : String.valueOf(maxOccurs));
		}
	}
}
