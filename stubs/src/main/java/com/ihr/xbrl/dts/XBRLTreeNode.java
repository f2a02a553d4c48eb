// Replacement for the XBRL object-model library's XBRLTreeNode, written from this project's calls.
package com.ihr.xbrl.dts;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * One place of a concept in a presentation tree: the concept, the arc that leads to it (none at a root) and its
 * children in arc order.
 */
public class XBRLTreeNode {
	/** The XBRL 2.1 standard label role. */
	static final String STANDARD_LABEL = "http://www.xbrl.org/2003/role/label";

	private final DTSExplorer explorer;
	private final XMLFragment concept;
	private final XBRLRelationship relationship;
	private XBRLTreeNode[] children = new XBRLTreeNode[0];

	XBRLTreeNode(DTSExplorer explorer, XMLFragment concept, XBRLRelationship relationship) {
		this.explorer = explorer;
		this.concept = concept;
		this.relationship = relationship;
	}

	/**
	 * The concept at this place.
	 */
	XMLFragment getConcept() {
		return concept;
	}

	public XBRLTreeNode[] getChildren() {
		return children;
	}

	void setChildren(XBRLTreeNode[] children) {
		this.children = children;
	}

	/**
	 * The concept's label text in each of the languages, in their order; a language without a label gives nothing.
	 * The label of the arc's preferredLabel role is taken, else the standard label, else another label of that
	 * language. With no languages, every language of the concept's labels, sorted.
	 */
	public List<String> getLabel(Iterator<String> languages) {
		List<XBRLResource> labels = explorer.getLabels(concept);
		String wanted = relationship == null ? null : relationship.getArc().getAttributeValue(PresentationLinkbase.preferredLabel);
		if (wanted == null) {
			wanted = STANDARD_LABEL;
		}
		List<String> langs = new ArrayList<String>();
		while (languages.hasNext()) {
			langs.add(languages.next());
		}
		if (langs.isEmpty()) {
			TreeSet<String> all = new TreeSet<String>();
			for (XBRLResource r : labels) {
				if (r.getLang() != null) {
					all.add(r.getLang());
				}
			}
			langs.addAll(all);
		}
		List<String> result = new ArrayList<String>();
		for (String lang : langs) {
			XBRLResource chosen = null;
			int rank = 3;
			for (XBRLResource r : labels) {
				if (!lang.equalsIgnoreCase(r.getLang())) {
					continue;
				}
				String role = r.getAttributeValue(XBRLExtendedLink.XLINK_ROLE);
				int rk = wanted.equals(role == null ? STANDARD_LABEL : role) ? 0 : role == null || STANDARD_LABEL.equals(role) ? 1 : 2;
				if (rk < rank) {
					rank = rk;
					chosen = r;
				}
			}
			if (chosen != null) {
				result.add(chosen.getStringValue().trim());
			}
		}
		return result;
	}
}
