// Replacement for the XBRL object-model library's ConceptInTable, written from this project's calls.
package com.ihr.xbrl.dts;

/**
 * A concept in the body of a table: the position of its heading in the columns header (row) and in the rows header
 * (column).
 */
public class ConceptInTable {
	private final XBRLTreeNode node;
	private final int row;
	private final int column;

	ConceptInTable(XBRLTreeNode node, int row, int column) {
		this.node = node;
		this.row = row;
		this.column = column;
	}

	public XBRLTreeNode getNode() {
		return node;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
