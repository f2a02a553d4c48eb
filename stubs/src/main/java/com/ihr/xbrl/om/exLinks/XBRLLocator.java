// Replacement for the XBRL object-model library's locators, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLDocumentURI;
import com.ihr.xbrl.om.XMLFragment;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * A locator (link:loc) of an extended link: it points at an element of the DTS by xlink:href.
 */
public class XBRLLocator extends XMLFragment {
	public static final QName LOC = new QName(XBRLLinkbase.LINK_NS, "loc", "link");
	public static final QName XLINK_HREF = new QName(XLINK_NS, "href", "xlink");

	private XMLFragment target;

	/**
	 * A locator read from a linkbase.
	 */
	public XBRLLocator(DTSContainer container) {
		super(container, LOC);
	}

	/**
	 * A locator that points at the target.
	 */
	XBRLLocator(DTSContainer container, XMLFragment target, String href, String label) {
		this(container);
		this.target = target;
		addAttribute(XBRLExtendedLink.XLINK_TYPE, "locator");
		addAttribute(XLINK_HREF, href);
		addAttribute(XBRLExtendedLink.XLINK_LABEL, label);
	}

	/**
	 * The element the locator points at, resolved in the DTS; null when it cannot be found.
	 */
	public XMLFragment getTarget() {
		if (target == null) {
			URI base = getDocumentURI();
			String href = getAttributeValue(XLINK_HREF);
			if (href != null && base != null) {
				try {
					URI uri = base.resolve(href);
					XMLDocumentURI doc = getContainer().getDocument(new URI(uri.getScheme(), uri.getSchemeSpecificPart(), null));
					target = doc == null ? null : getContainer().resolveFragment(doc, uri.getFragment());
				} catch (Exception e) {
					target = null;
				}
			}
		}
		return target;
	}
}
