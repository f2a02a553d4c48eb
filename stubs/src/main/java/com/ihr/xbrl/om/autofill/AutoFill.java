// Replacement for the XBRL object-model library's AutoFill, written from this project's calls.
package com.ihr.xbrl.om.autofill;

import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLResource;

import javax.xml.namespace.QName;

/**
 * An auto-fill resource (autofill:autoFill in http://www.reportingstandard.com/2014/RSAutoFill) with its selector
 * expression kept in the expression attribute.
 */
public class AutoFill extends XBRLResource {
	/** The namespace of the auto-fill resources. */
	public static final String AUTOFILL_NS = "http://www.reportingstandard.com/2014/RSAutoFill";
	/** The element of this resource. */
	public static final QName resourceName = new QName(AUTOFILL_NS, "autoFill", "autofill");

	/**
	 * A new auto-fill resource for the link, attached to it at once when attach is set.
	 */
	public AutoFill(XBRLExtendedLink link, boolean attach) {
		super(link, resourceName, attach);
	}

	/**
	 * Writes the expression attribute, or removes it for null.
	 */
	public void setExpression(String expression) {
		if (expression == null) {
			removeAttribute(new QName("expression"));
		} else {
			addAttribute("expression", expression);
		}
	}
}
