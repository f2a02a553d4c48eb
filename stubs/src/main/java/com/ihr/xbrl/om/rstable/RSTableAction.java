// Replacement for the XBRL object-model library's RSTableAction, written from this project's calls.
package com.ihr.xbrl.om.rstable;

import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLResource;

import javax.xml.namespace.QName;

/**
 * A table action resource (rstable:action in http://www.reportingstandard.com/2017/RSTable): what to do (action) on
 * which events, with an XPath expression, a source and a target, each kept as an attribute of the same name.
 */
public class RSTableAction extends XBRLResource {
	/** The namespace of the RS table resources. */
	public static final String RSTABLE_NS = "http://www.reportingstandard.com/2017/RSTable";
	/** The element of this resource. */
	public static final QName resourceName = new QName(RSTABLE_NS, "action", "rstable");

	/**
	 * A new action for the link, attached to it at once when attach is set.
	 */
	public RSTableAction(XBRLExtendedLink link, boolean attach) {
		super(link, resourceName, attach);
	}

	public void setAction(String action) {
		set("action", action);
	}

	/**
	 * The events (a blank-separated list) that start the action.
	 */
	public void setEvent(String event) {
		set("event", event);
	}

	public void setExpression(String expression) {
		set("expression", expression);
	}

	public void setSource(String source) {
		set("source", source);
	}

	public void setTarget(String target) {
		set("target", target);
	}

	/**
	 * Writes the attribute, or removes it for a null or empty value.
	 */
	private void set(String name, String value) {
		if (value == null || value.isEmpty()) {
			removeAttribute(new QName(name));
		} else {
			addAttribute(name, value);
		}
	}
}
