// Replacement for the XBRL object-model library's XmlFormater, written from this project's calls.
package com.ihr.xbrl.util;

import com.ihr.xbrl.om.XMLDocumentImpl;

/**
 * Writes documents as indented XML text.
 */
public final class XmlFormater {
	private XmlFormater() {
	}

	/**
	 * The document as indented UTF-8 XML.
	 */
	public static byte[] format(XMLDocumentImpl doc) {
		return doc.toXML().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
