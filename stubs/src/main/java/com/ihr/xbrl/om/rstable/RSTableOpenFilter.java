// Replacement for the XBRL object-model library's RSTableOpenFilter, written from this project's calls.
package com.ihr.xbrl.om.rstable;

import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLResource;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

/**
 * An open filter resource of a table (rstable:openFilter in http://www.reportingstandard.com/2017/RSTable): its
 * expression and close flag, kept as attributes of the same names.
 */
public class RSTableOpenFilter extends XBRLResource {
	/** The element of this resource. */
	public static final QName resourceName = new QName(RSTableAction.RSTABLE_NS, "openFilter", "rstable");

	/**
	 * A new open filter for the link, attached to it at once when attach is set.
	 */
	public RSTableOpenFilter(XBRLExtendedLink link, boolean attach) {
		super(link, resourceName, attach);
	}

	/**
	 * Writes the expression attribute, or removes it for a null or empty expression.
	 */
	public void setExpression(String expression) {
		if (expression == null || expression.isEmpty()) {
			removeAttribute(new QName("expression"));
		} else {
			addAttribute("expression", expression);
		}
	}

	public void setClose(boolean close) {
		addAttribute("close", BooleanValue.get(close));
	}
}
