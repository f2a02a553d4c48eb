// Replacement for the XBRL object-model library's XDTDimension, written from this project's calls and XBRL Dimensions 1.0.
package com.ihr.xbrl.om.xdt;

import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;

import javax.xml.namespace.QName;

/**
 * A dimension item, equal to another for the same item.
 */
public class XDTDimension {
	private final XBRLItem item;

	XDTDimension(XBRLItem item) {
		this.item = item;
	}

	public XBRLItem getItem() {
		return item;
	}

	/**
	 * The default member: the target of the dimension's dimension-default relationship, or null.
	 */
	public QName getDefault() {
		for (XBRLRelationship r : item.getContainer().getRelationships()) {
			if (XDTProcessor.dimension_default_arcrole_URI.equals(r.getArcroleURI()) && r.getFrom() == item
					&& r.getTo() instanceof XMLElementDefinition) {
				return ((XMLElementDefinition) r.getTo()).getQName();
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XDTDimension && ((XDTDimension) o).item == item;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(item);
	}
}
