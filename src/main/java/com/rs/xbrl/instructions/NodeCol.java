/*
 * Holds a column's style and the first and last rows it spans, with no behaviour of its own.
 */
package com.rs.xbrl.instructions;

class NodeCol {
	int firstRow;
	int lastRow;
	short col;
	short style;	
}
