// Replacement for the XBRL object-model library's SheetPointException, written from this project's calls.
package com.ihr.xbrl.util.workbooks;

/**
 * A problem with a place in a workbook: the place it concerns is kept.
 */
public class SheetPointException extends Exception {
	private static final long serialVersionUID = 1L;
	private final SheetPoint sheetPoint;

	public SheetPointException(String message, SheetPoint sheetPoint) {
		this(message, sheetPoint, null);
	}

	public SheetPointException(String message, SheetPoint sheetPoint, Throwable cause) {
		super(message, cause);
		this.sheetPoint = sheetPoint;
	}

	public SheetPoint getSheetPoint() {
		return sheetPoint;
	}
}
