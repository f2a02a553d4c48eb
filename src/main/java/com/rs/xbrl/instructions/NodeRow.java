/*
 * Tree node for one row with text and style. recurseSetLastColRow follows prevRow back to the
 * start of the chain and sets each row's column lastRow.
 */
package com.rs.xbrl.instructions;

import java.util.ArrayList;

class NodeRow {
	int row;
	NodeRow prevRow;
	NodeCol col;
	short firstCol;	
	short style;
	String text;
	ArrayList<NodeRow> childrenRows = new ArrayList<NodeRow>();
	
	public void recurseSetLastColRow(int lastRow){
		// col must be non-null on this row and on every row reached through prevRow.
		col.lastRow = lastRow;
		if(prevRow !=null) {
			prevRow.recurseSetLastColRow(lastRow);
		}
	}
	
}
