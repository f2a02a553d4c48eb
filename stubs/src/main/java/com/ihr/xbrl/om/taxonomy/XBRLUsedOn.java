// Replacement for the XBRL object-model library's XBRLUsedOn, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;

/**
 * A link:usedOn of a role or arcrole type: the element name it may be used on.
 */
public class XBRLUsedOn extends XMLFragment {
	public static final QName USED_ON = new QName("http://www.xbrl.org/2003/linkbase", "usedOn", "link");

	public XBRLUsedOn(DTSContainer container) {
		super(container, USED_ON);
	}

	/**
	 * Adds a link:usedOn for the element name to the type (once).
	 */
	public static XBRLUsedOn make(AbstractRoleType type, QName element) {
		for (XMLFragment f : type.getChildren(USED_ON)) {
			if (element.equals(((XBRLUsedOn) f).getUsedOnName())) {
				return (XBRLUsedOn) f;
			}
		}
		XBRLUsedOn u = new XBRLUsedOn(type.getContainer());
		u.setValue(element);
		type.addChild(u);
		return u;
	}

	public QName getUsedOnName() {
		return getValue() instanceof QNameValue ? ((QNameValue) getValue()).toJaxpQName() : resolveQName(getStringValue());
	}
}
