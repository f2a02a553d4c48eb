// Replacement for the workbook handle of the XBRL object-model library's ExcelSheetPoint, written from this project's calls.
package com.ihr.xbrl.tools.excel;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * The workbook an {@link ExcelSheet} belongs to.
 */
public class ExcelWorkbook {
	private final Workbook workbook;

	public ExcelWorkbook(Workbook workbook) {
		this.workbook = workbook;
	}

	public Workbook getWorkbook() {
		return workbook;
	}
}
