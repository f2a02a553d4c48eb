// Replacement for the XBRL object-model library's InvalidSheetPointException, written from this project's calls.
package com.ihr.xbrl.util.workbooks;

/**
 * A text is not a reference to a place of the workbook (such as Sheet1!B5).
 */
public class InvalidSheetPointException extends SheetPointException {
	private static final long serialVersionUID = 1L;

	public InvalidSheetPointException(String message) {
		super(message, null);
	}
}
