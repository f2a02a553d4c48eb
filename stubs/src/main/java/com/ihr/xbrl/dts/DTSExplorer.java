// Replacement for the XBRL object-model library's DTSExplorer, written from this project's calls.
package com.ihr.xbrl.dts;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * The presentation trees and the labels of the concepts of a loaded DTS, from its relationships (read once, when
 * the explorer is made).
 */
public class DTSExplorer {
	private static final String PARENT_CHILD = "http://www.xbrl.org/2003/arcrole/parent-child";
	private static final String CONCEPT_LABEL = "http://www.xbrl.org/2003/arcrole/concept-label";
	private static final QName USE = new QName("use");
	private static final QName PRIORITY = new QName("priority");

	private final List<XBRLRelationship> relationships;
	private final Map<XMLFragment, List<XBRLResource>> labels = new IdentityHashMap<XMLFragment, List<XBRLResource>>();

	public DTSExplorer(DTSContainer dts) {
		relationships = dts.getRelationships();
		for (XBRLRelationship r : relationships) {
			if (CONCEPT_LABEL.equals(r.getArcroleURI()) && r.getTo() instanceof XBRLResource) {
				List<XBRLResource> list = labels.get(r.getFrom());
				if (list == null) {
					list = new ArrayList<XBRLResource>();
					labels.put(r.getFrom(), list);
				}
				list.add((XBRLResource) r.getTo());
			}
		}
	}

	/**
	 * The label resources of the concept (concept-label relationships).
	 */
	List<XBRLResource> getLabels(XMLFragment concept) {
		List<XBRLResource> list = labels.get(concept);
		return list == null ? Collections.<XBRLResource> emptyList() : list;
	}

	/**
	 * The trees of the parent-child network of the base (links named linkName with the role): one per concept that is
	 * a parent but no child, in the order the arcs first name them; children follow the arcs' order. Prohibited
	 * relationships (use="prohibited") take out those of the same ends whose priority is not higher.
	 */
	public List<XBRLTreeRoot> getRoots(String role, QName linkName) {
		List<XBRLRelationship> network = new ArrayList<XBRLRelationship>();
		List<XBRLRelationship> prohibiting = new ArrayList<XBRLRelationship>();
		for (XBRLRelationship r : relationships) {
			if (PARENT_CHILD.equals(r.getArcroleURI()) && linkName.equals(r.getExtendedLink().getNodeName())
					&& role != null && role.equals(r.getExtendedLink().getRole())) {
				("prohibited".equals(r.getArc().getAttributeValue(USE)) ? prohibiting : network).add(r);
			}
		}
		for (XBRLRelationship p : prohibiting) {
			for (Iterator<XBRLRelationship> i = network.iterator(); i.hasNext();) {
				XBRLRelationship r = i.next();
				if (r.getFrom() == p.getFrom() && r.getTo() == p.getTo() && priority(r) <= priority(p)) {
					i.remove();
				}
			}
		}
		Collections.sort(network, new Comparator<XBRLRelationship>() {
			public int compare(XBRLRelationship a, XBRLRelationship b) {
				return a.getOrder().compareTo(b.getOrder());
			}
		});
		Map<XMLFragment, List<XBRLRelationship>> children = new LinkedHashMap<XMLFragment, List<XBRLRelationship>>();
		Set<XMLFragment> isChild = Collections.newSetFromMap(new IdentityHashMap<XMLFragment, Boolean>());
		for (XBRLRelationship r : network) {
			List<XBRLRelationship> list = children.get(r.getFrom());
			if (list == null) {
				list = new ArrayList<XBRLRelationship>();
				children.put(r.getFrom(), list);
			}
			list.add(r);
			isChild.add(r.getTo());
		}
		List<XBRLTreeRoot> roots = new ArrayList<XBRLTreeRoot>();
		for (XMLFragment parent : children.keySet()) {
			if (!isChild.contains(parent)) {
				XBRLTreeRoot root = new XBRLTreeRoot(this, parent);
				Set<XMLFragment> path = Collections.newSetFromMap(new IdentityHashMap<XMLFragment, Boolean>());
				grow(root, children, path);
				roots.add(root);
			}
		}
		return roots;
	}

	/**
	 * Adds the children of the node, and theirs; a concept already on the path from the root is not repeated.
	 */
	private void grow(XBRLTreeNode node, Map<XMLFragment, List<XBRLRelationship>> children, Set<XMLFragment> path) {
		List<XBRLRelationship> arcs = children.get(node.getConcept());
		if (arcs == null || !path.add(node.getConcept())) {
			return;
		}
		List<XBRLTreeNode> list = new ArrayList<XBRLTreeNode>();
		for (XBRLRelationship r : arcs) {
			if (!path.contains(r.getTo())) {
				XBRLTreeNode child = new XBRLTreeNode(this, r.getTo(), r);
				grow(child, children, path);
				list.add(child);
			}
		}
		node.setChildren(list.toArray(new XBRLTreeNode[list.size()]));
		path.remove(node.getConcept());
	}

	private static double priority(XBRLRelationship r) {
		String p = r.getArc().getAttributeValue(PRIORITY);
		return p == null ? 0 : Double.parseDouble(p.trim());
	}
}
