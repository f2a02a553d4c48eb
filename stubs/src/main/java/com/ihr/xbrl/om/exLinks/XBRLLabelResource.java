// Replacement for the XBRL object-model library's XBRLLabelResource, written from this project's calls.
package com.ihr.xbrl.om.exLinks;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

/**
 * A label (link:label) with its language, role and text.
 */
public class XBRLLabelResource extends XBRLResource {
	/**
	 * A label read from a linkbase.
	 */
	public XBRLLabelResource(DTSContainer container) {
		super(container);
	}

	public XBRLLabelResource(XBRLExtendedLink link, String lang, String text, XBRLRoleType role, boolean attach) {
		super(link, LabelLinkbase.lbResource, attach);
		if (role != null) {
			setRoleType(role);
		}
		setLang(lang);
		setValue(text);
	}
}
