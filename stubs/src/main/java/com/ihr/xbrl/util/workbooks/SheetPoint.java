// Replacement for the XBRL object-model library's SheetPoint, written from this project's calls.
package com.ihr.xbrl.util.workbooks;

/**
 * A place in a workbook whose content can be read.
 */
public interface SheetPoint {
	String getContentAsString() throws SheetPointAccessException;

	Double getContentAsDouble() throws SheetPointAccessException;

	SheetPoint clone();

	SheetPoint right(int n);
}
