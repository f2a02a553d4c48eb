// Replacement for the XBRL object-model library's SheetPointAccessException, written from this project's calls.
package com.ihr.xbrl.util.workbooks;

/**
 * The content at a place cannot be read: the row or cell is missing, or it does not hold the kind of value asked for.
 */
public class SheetPointAccessException extends SheetPointException {
	private static final long serialVersionUID = 1L;

	public SheetPointAccessException(String message, SheetPoint sheetPoint) {
		super(message, sheetPoint);
	}

	public SheetPointAccessException(String message, SheetPoint sheetPoint, Throwable cause) {
		super(message, sheetPoint, cause);
	}
}
