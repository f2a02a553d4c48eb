// Replacement for the XBRL object-model library's ExcelSheetPoint, written from this project's calls.
package com.ihr.xbrl.tools.excel;

import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPoint;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;

/**
 * A movable cursor on one cell of a workbook sheet. Rows and columns are POI's 0-based indexes; the moves change this
 * point and return it, so they can be chained on a clone.
 */
public class ExcelSheetPoint implements SheetPoint, Cloneable {
	private static final Pattern REFERENCE = Pattern.compile("^(?:'((?:[^']|'')+)'|([^!']+))!\\$?([A-Za-z]{1,3})\\$?([0-9]+)$");

	private final String sheetName;
	private final ExcelSheet sheet;
	private int row;
	private short col;

	public ExcelSheetPoint(String sheetName, Sheet sheet, int row, short col) {
		this.sheetName = sheetName;
		this.sheet = new ExcelSheet(sheet);
		this.row = row;
		this.col = col;
	}

	/**
	 * A point from a reference such as Sheet1!B5 or 'My sheet'!$B$5 on a sheet of the workbook.
	 */
	public ExcelSheetPoint(String reference, Workbook wb) throws InvalidSheetPointException {
		Matcher m = reference == null ? null : REFERENCE.matcher(reference.trim());
		if (m == null || !m.matches()) {
			throw new InvalidSheetPointException("'" + reference + "' is not a sheet point such as Sheet1!B5");
		}
		String name = m.group(1) != null ? m.group(1).replace("''", "'") : m.group(2);
		Sheet s = wb == null ? null : wb.getSheet(name);
		if (s == null) {
			throw new InvalidSheetPointException("'" + reference + "' names the sheet '" + name + "' that is not in the workbook");
		}
		this.sheetName = name;
		this.sheet = new ExcelSheet(s);
		this.row = Integer.parseInt(m.group(4)) - 1;
		this.col = (short) CellReference.convertColStringToIndex(m.group(3));
	}

	public static ExcelSheetPoint make(String reference, Workbook wb) throws InvalidSheetPointException {
		return new ExcelSheetPoint(reference, wb);
	}

	@Override
	public ExcelSheetPoint clone() {
		return new ExcelSheetPoint(sheetName, sheet.getSheet(), row, col);
	}

	public ExcelSheetPoint right() {
		return right(1);
	}

	public ExcelSheetPoint right(int n) {
		col += n;
		return this;
	}

	public ExcelSheetPoint left() {
		col--;
		return this;
	}

	public ExcelSheetPoint up() {
		row--;
		return this;
	}

	public ExcelSheetPoint down() {
		row++;
		return this;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public short getCol() {
		return col;
	}

	public void setCol(short col) {
		this.col = col;
	}

	public String getSheetName() {
		return sheetName;
	}

	public ExcelSheet getSheet() {
		return sheet;
	}

	/**
	 * The cell at this point; a missing row or cell cannot be read.
	 */
	public ExcelCell getCell() throws SheetPointAccessException {
		Row r = row < 0 ? null : sheet.getSheet().getRow(row);
		if (r == null) {
			throw new SheetPointAccessException("cell not found (Row) at " + this, this);
		}
		Cell c = col < 0 ? null : r.getCell(col);
		if (c == null) {
			throw new SheetPointAccessException("cell not found (Column) at " + this, this);
		}
		return new ExcelCell(c);
	}

	public CellStyle getStyle() throws SheetPointAccessException {
		return getCell().getCell().getCellStyle();
	}

	/**
	 * The cell's text as the sheet shows it (numbers formatted, formulas evaluated; a boolean as true or false), with
	 * ${name} replaced by the content of the point bound to that macro variable.
	 */
	public String getContentAsString() throws SheetPointAccessException {
		Cell c = getCell().getCell();
		String text;
		try {
			text = new DataFormatter().formatCellValue(c, sheet.getWorkbook().getWorkbook().getCreationHelper().createFormulaEvaluator());
			if ((c.getCellTypeEnum() == CellType.FORMULA ? c.getCachedFormulaResultTypeEnum() : c.getCellTypeEnum()) == CellType.BOOLEAN) {
				text = text.toLowerCase();
			}
		} catch (RuntimeException e) {
			throw new SheetPointAccessException("cell content cannot be read at " + this + ": " + e.getMessage(), this, e);
		}
		return VariablesResolver.getInstance().resolve(text);
	}

	/**
	 * The number in the cell; a missing cell cannot be read (SheetPointAccessException), a text that is not a number
	 * throws NumberFormatException (the callers skip such cells, or report them apart).
	 */
	public Double getContentAsDouble() throws SheetPointAccessException {
		Cell c = getCell().getCell();
		CellType type = c.getCellTypeEnum() == CellType.FORMULA ? c.getCachedFormulaResultTypeEnum() : c.getCellTypeEnum();
		if (type == CellType.NUMERIC) {
			return c.getNumericCellValue();
		}
		return Double.parseDouble(getContentAsString().trim());
	}

	/**
	 * The date of a date cell (a number formatted as a date, or a formula giving one).
	 */
	public java.util.Date getContentAsDate() throws SheetPointAccessException {
		Cell c = getCell().getCell();
		try {
			java.util.Date d = c.getDateCellValue();
			if (d == null) {
				throw new SheetPointAccessException("cell is blank at " + this, this);
			}
			return d;
		} catch (RuntimeException e) {
			throw new SheetPointAccessException("'" + getContentAsString() + "' is not a date at " + this, this, e);
		}
	}

	/**
	 * A boolean cell, or the text true/false (any case), or the number 1/0.
	 */
	public boolean getContentAsBoolean() throws SheetPointAccessException {
		Cell c = getCell().getCell();
		if (c.getCellTypeEnum() == CellType.BOOLEAN) {
			return c.getBooleanCellValue();
		}
		String text = getContentAsString().trim();
		if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
			return false;
		}
		throw new SheetPointAccessException("'" + text + "' is not a boolean value at " + this, this);
	}

	/**
	 * As {@link #getContentAsBoolean()}, where a blank or missing cell fails when blankFails is set and otherwise gives
	 * blankValue.
	 */
	public boolean getContentAsBoolean(boolean blankFails, boolean blankValue) throws SheetPointAccessException {
		return getContentAsBoolean(blankFails, blankValue, blankFails, blankValue);
	}

	/**
	 * As {@link #getContentAsBoolean()}, where a blank cell fails when blankFails is set and otherwise gives blankValue,
	 * and a missing cell fails when missingFails is set and otherwise gives missingValue.
	 */
	public boolean getContentAsBoolean(boolean blankFails, boolean blankValue, boolean missingFails, boolean missingValue)
			throws SheetPointAccessException {
		String text;
		try {
			text = getContentAsString().trim();
		} catch (SheetPointAccessException e) {
			if (missingFails) {
				throw e;
			}
			return missingValue;
		}
		if (text.isEmpty()) {
			if (blankFails) {
				throw new SheetPointAccessException("cell is blank at " + this, this);
			}
			return blankValue;
		}
		return getContentAsBoolean();
	}

	/**
	 * The point that the cell's text refers to.
	 */
	public ExcelSheetPoint getContentAsSheetPoint(Workbook wb) throws SheetPointAccessException, InvalidSheetPointException {
		return new ExcelSheetPoint(getContentAsString().trim(), wb);
	}

	/**
	 * Points are equal when they are on the same cell of the same sheet (XBRLPack groups rows by the point they name).
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExcelSheetPoint)) {
			return false;
		}
		ExcelSheetPoint p = (ExcelSheetPoint) o;
		return p.sheet.getSheet() == sheet.getSheet() && p.row == row && p.col == col;
	}

	@Override
	public int hashCode() {
		return (sheetName.hashCode() * 31 + row) * 31 + col;
	}

	@Override
	public String toString() {
		String name = sheetName.matches("[A-Za-z0-9_.]+") ? sheetName : "'" + sheetName.replace("'", "''") + "'";
		return name + "!" + (col < 0 ? "?" : CellReference.convertNumToColString(col)) + (row + 1);
	}
}
