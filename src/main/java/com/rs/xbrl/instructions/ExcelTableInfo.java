/*
 * Table info carrying the Excel sheet name and sheet description along with the id and label
 * passed to the base class.
 */
package com.rs.xbrl.instructions;

import com.ihr.xbrl.dts.TableInfo;

class ExcelTableInfo extends TableInfo
{
	private String sheetName;
	private String sheetDescription;
	
	public ExcelTableInfo(String sheetName, String id, String label, String sheetDescriptionCell)
	{
		super(id, label);
		this.sheetName = sheetName;
		// Stored as passed, even if null.
		this.sheetDescription = sheetDescriptionCell;
	}
	
	public String getSheetName()
	{
		return sheetName;
	}
	
	public String getSheetDescription()
	{
		return sheetDescription;
	}
}
