// Replacement for the XBRL object-model library's XBRLAttribute, written from this project's calls.
package com.ihr.xbrl.om;

import javax.xml.namespace.QName;

import net.sf.saxon.value.AtomicValue;

/**
 * An attribute: its name and its value, kept as a Saxon atomic value or as text.
 */
public class XBRLAttribute {
	private final QName nodeName;
	private final Object value;

	public XBRLAttribute(QName nodeName, String value) {
		this.nodeName = nodeName;
		this.value = value;
	}

	public XBRLAttribute(QName nodeName, java.net.URI value) {
		this.nodeName = nodeName;
		this.value = value.toString();
	}

	public XBRLAttribute(QName nodeName, AtomicValue value) {
		this.nodeName = nodeName;
		this.value = value;
	}

	public QName getNodeName() {
		return nodeName;
	}

	/**
	 * The value: a String or a Saxon AtomicValue.
	 */
	public Object getValue() {
		return value;
	}

	public String getStringValue() {
		return text(value);
	}

	/**
	 * The text of a value kept as a String or a Saxon AtomicValue; "" for null.
	 */
	static String text(Object value) {
		if (value == null) {
			return "";
		}
		return value instanceof AtomicValue ? ((AtomicValue) value).getStringValue() : value.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XBRLAttribute && nodeName.equals(((XBRLAttribute) o).nodeName)
				&& getStringValue().equals(((XBRLAttribute) o).getStringValue());
	}

	@Override
	public int hashCode() {
		return nodeName.hashCode() * 31 + getStringValue().hashCode();
	}

	@Override
	public String toString() {
		return nodeName + "=" + getStringValue();
	}
}
