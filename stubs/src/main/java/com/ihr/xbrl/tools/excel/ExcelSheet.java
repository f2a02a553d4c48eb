// Replacement for the sheet handle of the XBRL object-model library's ExcelSheetPoint, written from this project's calls.
package com.ihr.xbrl.tools.excel;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * The sheet an {@link ExcelSheetPoint} stands on.
 */
public class ExcelSheet {
	private final Sheet sheet;

	public ExcelSheet(Sheet sheet) {
		this.sheet = sheet;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public ExcelWorkbook getWorkbook() {
		return new ExcelWorkbook(sheet.getWorkbook());
	}
}
