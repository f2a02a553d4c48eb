// Replacement for what the XBRL object-model library's role and arcrole types share, written from this project's calls.
package com.ihr.xbrl.om.taxonomy;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A link:roleType or link:arcroleType: its URI, definition and the elements it may be used on. A virtual one is
 * defined by a specification rather than by a schema.
 */
public abstract class AbstractRoleType extends XMLFragment {
	public static final QName DEFINITION = new QName("http://www.xbrl.org/2003/linkbase", "definition", "link");

	private boolean virtual;
	private final QName uriAttribute;

	protected AbstractRoleType(DTSContainer container, QName nodeName, String uriAttribute) {
		super(container, nodeName);
		this.uriAttribute = new QName(uriAttribute);
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public String getRoleAndArcroleURI() {
		return getAttributeValue(uriAttribute);
	}

	public void setRoleAndArcroleURI(String uri) {
		addAttribute(uriAttribute, uri);
	}

	/**
	 * The text of link:definition, or null.
	 */
	public String getDefinition() {
		List<XMLFragment> d = getChildren(DEFINITION);
		return d.isEmpty() ? null : d.get(0).getStringValue();
	}

	/**
	 * Sets link:definition (the first child); null removes it.
	 */
	public void setDefinition(String definition) {
		for (XMLFragment d : getChildren(DEFINITION)) {
			removeChild(d);
		}
		if (definition != null) {
			XMLFragment d = new XMLFragment(getContainer(), DEFINITION);
			d.setValue(definition);
			insertChild(0, d);
		}
	}

	/**
	 * The element names of its link:usedOn children.
	 */
	public List<QName> getUsedOn() {
		List<QName> list = new ArrayList<QName>();
		for (XMLFragment f : getChildren(XBRLUsedOn.USED_ON)) {
			list.add(((XBRLUsedOn) f).getUsedOnName());
		}
		return list;
	}

	public boolean isUsedOn(QName element) {
		return getUsedOn().contains(element);
	}
}
