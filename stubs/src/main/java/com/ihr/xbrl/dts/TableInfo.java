// Replacement for the XBRL object-model library's TableInfo, written from this project's calls.
package com.ihr.xbrl.dts;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table made of two presentation roles, each with one tree. The rows role gives the header drawn as rows across
 * the top, the columns role the header drawn as columns down the side. A concept found in both trees is a cell of the
 * body: its parent in the rows tree gives its column, its parent in the columns tree its row; the other nodes are
 * the headings.
 */
public class TableInfo {
	private final String rowsRole;
	private final String columnsRole;
	private ConceptHeader rows;
	private ConceptHeader columns;
	private final List<ConceptInTable> concepts = new ArrayList<ConceptInTable>();

	/**
	 * The two roles, each by its URI or its definition.
	 */
	public TableInfo(String rowsRole, String columnsRole) {
		this.rowsRole = rowsRole;
		this.columnsRole = columnsRole;
	}

	/**
	 * Builds both headers and places the body concepts, from the presentation trees of the two roles.
	 */
	public void process(DTSContainer dts, DTSExplorer explorer) throws XBRLValidationException {
		XBRLTreeRoot rowsTree = tree(dts, explorer, rowsRole);
		XBRLTreeRoot columnsTree = tree(dts, explorer, columnsRole);
		Set<XMLFragment> inRows = concepts(rowsTree, newSet());
		Set<XMLFragment> cells = newSet();
		for (XMLFragment c : concepts(columnsTree, newSet())) {
			if (inRows.contains(c)) {
				cells.add(c);
			}
		}
		Map<XMLFragment, ConceptHeader> rowsParents = new IdentityHashMap<XMLFragment, ConceptHeader>();
		Map<XMLFragment, XBRLTreeNode> cellNodes = new IdentityHashMap<XMLFragment, XBRLTreeNode>();
		Map<XMLFragment, ConceptHeader> columnsParents = new IdentityHashMap<XMLFragment, ConceptHeader>();
		rows = header(rowsTree, cells, rowsParents, cellNodes);
		columns = header(columnsTree, cells, columnsParents, new IdentityHashMap<XMLFragment, XBRLTreeNode>());
		for (ConceptHeader h : new ConceptHeader[] { rows, columns }) {
			h.layout(0, 0, h.height());
			if (h.getLevelsDown() == 0) {
				throw new XBRLValidationException("The table of roles " + rowsRole + " and " + columnsRole + " has a header with no headings below its root");
			}
		}
		concepts.clear();
		for (Map.Entry<XMLFragment, XBRLTreeNode> e : cellNodes.entrySet()) {
			ConceptHeader column = rowsParents.get(e.getKey());
			ConceptHeader row = columnsParents.get(e.getKey());
			if (column != null && row != null) {
				concepts.add(new ConceptInTable(e.getValue(), row.getCol(), column.getCol()));
			}
		}
		Collections.sort(concepts, new Comparator<ConceptInTable>() {
			public int compare(ConceptInTable a, ConceptInTable b) {
				return a.getRow() != b.getRow() ? a.getRow() - b.getRow() : a.getColumn() - b.getColumn();
			}
		});
	}

	/**
	 * The only tree of the role (given by URI, or else by definition).
	 */
	private static XBRLTreeRoot tree(DTSContainer dts, DTSExplorer explorer, String role) throws XBRLValidationException {
		String uri = role == null ? "" : role.trim();
		if (dts.getRoleType(uri).isEmpty()) {
			for (Iterator<XBRLRoleType> i = dts.getRoleTypes(); i.hasNext();) {
				XBRLRoleType t = i.next();
				if (t.getDefinition() != null && t.getDefinition().trim().equals(uri)) {
					uri = t.getRoleAndArcroleURI();
					break;
				}
			}
		}
		List<XBRLTreeRoot> roots = explorer.getRoots(uri, PresentationLinkbase.lbType);
		if (roots.size() != 1) {
			throw new XBRLValidationException("The presentation tree of the table role [" + role + "] has " + roots.size() + " roots; a table header needs one");
		}
		return roots.get(0);
	}

	private static Set<XMLFragment> newSet() {
		return Collections.newSetFromMap(new IdentityHashMap<XMLFragment, Boolean>());
	}

	private static Set<XMLFragment> concepts(XBRLTreeNode node, Set<XMLFragment> set) {
		set.add(node.getConcept());
		for (XBRLTreeNode c : node.getChildren()) {
			concepts(c, set);
		}
		return set;
	}

	/**
	 * The heading of the node and its heading children; a cell child is noted with its parent heading (its first
	 * place only).
	 */
	private static ConceptHeader header(XBRLTreeNode node, Set<XMLFragment> cells, Map<XMLFragment, ConceptHeader> parents,
			Map<XMLFragment, XBRLTreeNode> cellNodes) {
		List<ConceptHeader> children = new ArrayList<ConceptHeader>();
		List<XBRLTreeNode> cellChildren = new ArrayList<XBRLTreeNode>();
		for (XBRLTreeNode c : node.getChildren()) {
			if (cells.contains(c.getConcept())) {
				cellChildren.add(c);
			} else {
				children.add(header(c, cells, parents, cellNodes));
			}
		}
		ConceptHeader h = new ConceptHeader(node, children.toArray(new ConceptHeader[children.size()]));
		for (XBRLTreeNode c : cellChildren) {
			if (!parents.containsKey(c.getConcept())) {
				parents.put(c.getConcept(), h);
				cellNodes.put(c.getConcept(), c);
			}
		}
		return h;
	}

	/**
	 * The header of the rows role, drawn as rows across the top.
	 */
	public ConceptHeader getConceptheaderRows() {
		return rows;
	}

	/**
	 * The header of the columns role, drawn as columns down the side.
	 */
	public ConceptHeader getConceptHeaderColumns() {
		return columns;
	}

	/**
	 * The body concepts, by row and column.
	 */
	public List<ConceptInTable> getConcepts() {
		return concepts;
	}
}
