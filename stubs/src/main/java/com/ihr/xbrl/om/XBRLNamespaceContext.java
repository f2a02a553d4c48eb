// Replacement for the XBRL object-model library's XBRLNamespaceContext, written from this project's calls.
package com.ihr.xbrl.om;

import java.util.HashMap;
import java.util.Map;

/**
 * Prefix to namespace bindings.
 */
public class XBRLNamespaceContext {
	private final Map<String, String> namespaces = new HashMap<String, String>();

	public void addNamespace(String prefix, String namespace) {
		namespaces.put(prefix, namespace);
	}

	/**
	 * The namespace bound to the prefix, or null.
	 */
	public String getNamespaceURI(String prefix) {
		return namespaces.get(prefix);
	}
}
