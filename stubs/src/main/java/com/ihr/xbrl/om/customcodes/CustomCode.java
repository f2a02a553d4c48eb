// Replacement for the XBRL object-model library's CustomCode, written from this project's calls.
package com.ihr.xbrl.om.customcodes;

import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLResource;

import javax.xml.namespace.QName;

/**
 * A custom code resource: an element of the custom rule codes namespace whose text is the code given to an
 * assertion (linked to it with the assertion-code arcrole that the same schema declares).
 */
public class CustomCode extends XBRLResource {
	/** The namespace of the custom rule codes schema (http://www.vendor.example/2016/RSCustomRuleCodes.xsd). */
	private static final String NS = "http://vendor.example/2016/RSCustomRuleCodes";
	/** The resource element. */
	private static final QName NAME = new QName(NS, "customCode", "rscc");

	/**
	 * A new custom code for the link, attached to it at once when attach is set.
	 */
	public CustomCode(XBRLExtendedLink link, boolean attach) {
		super(link, NAME, attach);
	}

	/**
	 * Sets the code: the text of the resource.
	 */
	public void setCustomCode(String code) {
		setValue(code);
	}
}
