/*
 * Defines a named table that maps QNames to text values read from two spreadsheet columns, and
 * registers it in the generation context under that name. executePh3 reads the instruction name,
 * the table name, and the start cells of the value and key columns from the instruction row.
 * createFallbackTable checks the name and then fills the table row by row until an END cell or the
 * last sheet row.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class FormulaDef extends InstructionAbstract implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {
		
		try {
			// The instruction name is used as the prefix of later log messages.
			this.instruction = context.instructionPoint.getContentAsString();
		} catch (SheetPointAccessException e) {
			context.tb.getLogger().warn("Internal error, cannot obtain instruction name. Instruction name assigned to VOID");
			this.instruction = "VOID";
		} 

		boolean ok = true;

		String tableName = null;
		ExcelSheetPoint keyTablePoint = null;
		ExcelSheetPoint valueTablePoint = null;
		
		ExcelSheetPoint cleanContext = null;
		try {
			cleanContext = context.instructionPoint.clone();
			
			// The table name is two cells right of the instruction and the value-column start two
			// further on; the key-column start follows it, so the value address comes before the
			// key address.
			cleanContext.right(2);
			tableName = cleanContext.getContentAsString().trim();
			
			cleanContext.right(2);
			valueTablePoint = new ExcelSheetPoint(cleanContext.getContentAsString().trim(),context.wb);
			
			cleanContext.right();
			keyTablePoint = new ExcelSheetPoint(cleanContext.getContentAsString().trim(),context.wb);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						instruction + ": Cannot read parameter at:" + cleanContext.toString());
			}
			// Any read failure prevents the table from being created.
			ok = ok && false;
		}


		if (ok) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " " + instruction);
			createFallbackTable(context,tableName,keyTablePoint,valueTablePoint);
		}
	}

	private void createFallbackTable(GenerationContext context, String tableName, ExcelSheetPoint keyTablePoint,
			ExcelSheetPoint valueTablePoint) {
		
		// The table name must be unique; this is enforced when the table is defined.
		
		if(tableName==null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						instruction + ": Table Name cannot be null");
			}
			return;
		}
		
		if(tableName.isEmpty()) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						instruction + ": Table Name cannot be an empty string");
			}
			return;
		}
		
		// The map of tables is created when the first table is defined.
		if(context.tablesOfFallbackValues!=null) {
			if(context.tablesOfFallbackValues.get(tableName)!=null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							instruction + ": Table Name "+tableName+" already in use. Use a different table name for each table.");
				}
				return;
			}
		} else {
			context.tablesOfFallbackValues = new HashMap<String, FallbackValuesTable>();
		}

		FallbackValuesTable table = new FallbackValuesTable();
		// Registered before filling, so a read failure later still leaves the partly filled table
		// under this name and blocks the name from reuse.
		context.tablesOfFallbackValues.put(tableName,table);

		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.DEBUG))
			context.tb.getLogger().log(Level.DEBUG,
					instruction + ": Going to define table name '" + tableName + "'.");

		try {
			// Bounded by the last row of the key column's sheet when no END cell is found.
			while (keyTablePoint.getRow() <= keyTablePoint.getSheet().getSheet().getLastRowNum()) {
				String cellContent = keyTablePoint.getContentAsString().trim();
				if ("END".equalsIgnoreCase(cellContent)) {
					// we are done
					break;
				}
				
				// Each key cell must hold a QName; the value cell is taken as it is, without
				// trimming.
				QName value = context.tb.getQNameAtPoint(context, keyTablePoint, true);
				try {
					String stringContent = valueTablePoint.getContentAsString();
					// A QName repeated in a later row replaces the earlier value.
					table.put(value, stringContent);
				} catch (SheetPointAccessException e) {
					// nothing
				}
				// Both points advance together, even when a value could not be read, so keys and
				// values stay row-aligned.
				keyTablePoint.down();
				valueTablePoint.down();
			}

		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read value at:" + e.getSheetPoint().toString()
								+ " Error message is: " + e.getMessage() + ": missing end?");
			}
		}
	}

	

}
