// Replacement for the XBRL object-model library's XBRLResultMessage, written from this project's calls.
package com.ihr.xbrl.om.formula.errors;

import javax.xml.namespace.QName;

/**
 * The message of the Generic Messages 1.0 specification: the name of its element.
 */
public final class XBRLResultMessage {
	private XBRLResultMessage() {
	}

	/** The resource element, msg:message. */
	public static final QName nodeName = new QName("http://xbrl.org/2010/message", "message", "msg");
}
