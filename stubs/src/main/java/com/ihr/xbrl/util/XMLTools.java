// Replacement for the XBRL object-model library's XMLTools, written from this project's calls.
package com.ihr.xbrl.util;

import com.ihr.xbrl.om.XMLDocumentImpl;
import com.ihr.xbrl.om.errors.XBRLSerializationException;

import java.io.File;
import java.io.IOException;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;

/**
 * QName and document helpers.
 */
public final class XMLTools {
	private XMLTools() {
	}

	/**
	 * The QName as an XPath QName value; null for null.
	 */
	public static QNameValue qnameValue(QName qname) {
		if (qname == null) {
			return null;
		}
		return new QNameValue(qname.getPrefix(), qname.getNamespaceURI(), qname.getLocalPart());
	}

	/**
	 * The QName in Clark notation: {namespace}local.
	 */
	public static String qnameToString(QName qname) {
		return qname == null ? "(null)" : qname.toString();
	}

	/**
	 * The QName as prefix:local (or local alone when it has no prefix).
	 */
	public static String qnameToString2(QName qname) {
		if (qname == null) {
			return "(null)";
		}
		return qname.getPrefix().isEmpty() ? qname.getLocalPart() : qname.getPrefix() + ":" + qname.getLocalPart();
	}

	/**
	 * Writes the document, indented, to the file.
	 */
	public static void saveDocumentFile(File file, XMLDocumentImpl doc) throws IOException {
		try {
			doc.save(file.getAbsoluteFile().toURI());
		} catch (XBRLSerializationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
