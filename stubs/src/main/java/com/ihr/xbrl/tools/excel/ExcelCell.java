// Replacement for the cell handle of the XBRL object-model library's ExcelSheetPoint, written from this project's calls.
package com.ihr.xbrl.tools.excel;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;

/**
 * The cell an {@link ExcelSheetPoint} stands on.
 */
public class ExcelCell {
	private final Cell cell;

	public ExcelCell(Cell cell) {
		this.cell = cell;
	}

	public Cell getCell() {
		return cell;
	}

	/**
	 * The date of a date cell; null for a blank cell.
	 */
	public Date getDateCellValue() {
		return cell.getDateCellValue();
	}
}
