// Replacement for the XBRL object-model library's ConceptHeader, written from this project's calls.
package com.ihr.xbrl.dts;

/**
 * One heading of a table header: a presentation tree node with its place. The header's positions are its leaves,
 * numbered from 0; a heading starts at the position of its first leaf (col) and spans its leaves (length).
 */
public class ConceptHeader {
	private final XBRLTreeNode node;
	private final ConceptHeader[] children;
	private int col;
	private int length;
	private int levelsDown;

	ConceptHeader(XBRLTreeNode node, ConceptHeader[] children) {
		this.node = node;
		this.children = children;
	}

	public XBRLTreeNode getNode() {
		return node;
	}

	public ConceptHeader[] getChildren() {
		return children;
	}

	/**
	 * The first position the heading spans.
	 */
	public int getCol() {
		return col;
	}

	/**
	 * The number of positions the heading spans (1 for a leaf).
	 */
	public int getLength() {
		return length;
	}

	/**
	 * The number of levels of the whole header below this heading's level: the root gives the header's depth, and a
	 * leaf above the deepest level tells how far it reaches down.
	 */
	public int getLevelsDown() {
		return levelsDown;
	}

	/**
	 * The number of levels below this heading in its own subtree.
	 */
	int height() {
		int h = 0;
		for (ConceptHeader c : children) {
			h = Math.max(h, c.height() + 1);
		}
		return h;
	}

	/**
	 * Places this heading at level `level` from position `first` in a header `depth` levels deep; returns the next
	 * free position.
	 */
	int layout(int first, int level, int depth) {
		col = first;
		levelsDown = depth - level;
		int next = first;
		for (ConceptHeader c : children) {
			next = c.layout(next, level + 1, depth);
		}
		if (children.length == 0) {
			next++;
		}
		length = next - first;
		return next;
	}
}
