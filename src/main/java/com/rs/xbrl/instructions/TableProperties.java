/*
 * Holds a table's first NodeRow and its last column index.
 */
package com.rs.xbrl.instructions;

class TableProperties{
	NodeRow firstRow;
	short lastCol;
}
