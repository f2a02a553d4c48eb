// Replacement for the XBRL object-model library's XBRLDocumentation, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.XMLFragment;

import javax.xml.namespace.QName;

/**
 * A link:documentation element, added first in an extended link.
 */
public class XBRLDocumentation extends XMLFragment {
	public static final QName DOCUMENTATION = new QName(XBRLLinkbase.LINK_NS, "documentation", "link");

	public XBRLDocumentation(XBRLExtendedLink link) {
		super(link.getContainer(), DOCUMENTATION);
		link.insertChild(0, this);
	}
}
