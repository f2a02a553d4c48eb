/*
 * Pairs a step's QName with its XPath text. EOFunctionImplementation writes them as the name
 * attribute and the value of a step element.
 */
package com.rs.xbrl.instructions.formula;

import javax.xml.namespace.QName;

public class CustomFunctionStep {

	private QName name;
	private String xpath;

	public CustomFunctionStep(QName name, String xpath) {
		this.name = name;
		this.xpath = xpath;
	}

	public QName getName() {
		return name;
	}

	public String getXpath() {
		return xpath;
	}
}
