/*
 * Adds one head element to the open data-point table during phase 3. Moving one cell right per
 * parameter, it reads the id, numeric value, abstract flag, label cell reference, label, order,
 * code, parent id, alignment and period-column flag. It then passes them, with genContext.dts,
 * genContext.wb and the domain cache, to dpTable.addHead. A failed required parameter clears
 * isValid and stops all later reads; an optional one falls back to null.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.math.BigInteger;

import org.apache.logging.log4j.Level;

public class DPHead extends DPBase implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext genContext) {
		
		String id = null;
		Double value = null;
		Boolean abstractValue = null;
		ExcelSheetPoint pLabel = null;
		String label = null;
		BigInteger order = null;
		String code = null;
		String parent = null;
		String alignement = null;
		Boolean periodColumn = null;

		ExcelSheetPoint p = genContext.instructionPoint.clone();
		boolean isValid = true;
		
		// A table must have been opened first, since addHead is called on
		// genContext.dpContext.dpTable.
		if (genContext.dpContext.dpTable == null) {
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
				genContext.tb.getLogger().log(Level.ERROR,"DPHEAD: this instruction must exist inside a BODPTABLE - EODPTABLE instruction block: " + p.toString());
			}
			isValid = false;
		}
		
		// The pointer moves on unconditionally, so even after an early failure each parameter
		// keeps its fixed offset from the instruction cell.
		p.right();
		if(isValid) {
			try {
				// need to trim because Excel string values may have trailing spaces that cannot be seen in the model
				// and affect string comparisons
				id = p.getContentAsString().trim();
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
					genContext.tb.getLogger().log(Level.ERROR,"DPHEAD: Parameter 1 of this instruction must be an id. Cannot read table id value at:" + p.toString());
				}
				isValid = false;
			}
		}
		p.right();
		
		if (isValid) {
			try {
				// The value is required; a read failure and a failed number conversion are logged
				// separately, but both end the instruction.
				value = p.getContentAsDouble();											
			} catch (SheetPointException e1) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
					genContext.tb.getLogger().log(Level.ERROR,"DPHEAD: Parameter 2 of this instruction must be a number. Cannot read value at:" + p.toString());
				}
				isValid = false;
			} catch (NumberFormatException e2) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
					genContext.tb.getLogger().log(Level.ERROR,"DPHEAD: Parameter 2 of this instruction cannot be converted to a number. Cannot read value at:" + p.toString());
				}
				isValid = false;
			}
			
		}
		p.right();

		if (isValid) {
		    try {
			// The abstract flag is true only for "true" ignoring case; any other readable text,
			// such as "Y", gives false rather than an error.
			abstractValue = Boolean.parseBoolean(p.getContentAsString());
			
		    } catch (SheetPointException e1) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
					genContext.tb.getLogger().log(Level.ERROR,"DPHEAD: Parameter 3 of this instruction must be a boolean. Cannot read value at:" + p.toString());
				}
				isValid = false;
			}
		}
		p.right();
		
		if (isValid) {
			try {
				// The text is treated as a cell reference into the workbook; if it cannot be read,
				// pLabel stays null and processing continues.
				pLabel = new ExcelSheetPoint(p.getContentAsString().trim(),genContext.wb);			
			} catch (SheetPointException e) {
				pLabel = null;
			}
		}
		
		p.right();

		if (isValid) {
			try {
				label = p.getContentAsString().trim();
				// Blank labels become null, so later code sees either real text or null.
				if (label.isEmpty()) label = null;
			} catch (SheetPointException e1) {
				label = null;
			}
		}
		
		p.right();

		if (isValid) {
			try {
				// Only plain integer text is accepted: "7" gives 7, while "7.0" or an empty cell
				// leave order null and the head is still added.
				order = new BigInteger(p.getContentAsString().trim());			
			} catch (SheetPointException e) {
				order = null;
			} catch (NumberFormatException e) {
				order = null;
			}
		}
		
		p.right(); 

		if (isValid) {
			try {
				code = p.getContentAsString().trim();			
			} catch (SheetPointException e) {
				code = null;
			}
		}
		
		p.right();

		if (isValid) {
			try {
				// A blank parent is raised as a SheetPointAccessException so it shares the catch
				// below, where it is logged with the exception message and isValid is cleared.
				parent = p.getContentAsString().trim();
				if (parent.trim().length() == 0) {
					// not empty - trim remove leading and trailing blanks
					throw new SheetPointAccessException("Cell value is an empty string",p);
				}
				
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
					genContext.tb.getLogger().log(Level.ERROR,"DPHEAD: Parameter 7 of this instruction must be the id of the parent. Cannot read value at:" + p.toString() + ". Error is " + e.getMessage());
				}
				isValid = false;
			}
		}
		p.right();


		if (isValid) {
			try {
				// After lower-casing, only "right" or "left" pass silently. Blank text becomes
				// null, and any other value is logged but still passed on to addHead.
				alignement = p.getContentAsString().trim().toLowerCase();
				if (alignement.trim().length() == 0) {
					// empty after trimming: no alignment given
					alignement=null;
				}
				if ((alignement != null) && (!"right".equals(alignement) && !"left".equals(alignement))) {
					if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
						genContext.tb.getLogger().log(Level.ERROR,"DPHEAD: Parameter 7 of this instruction must be the id of the parent. Cannot read value at:" + p.toString() + " valid values are 'right' or 'left'");
					}
				}
			} catch (SheetPointException e) {
				alignement = null;
			}
		}
		p.right();

		if (isValid) {
			try {
				// This is parsed like the abstract flag, except that an unreadable cell yields
				// null instead of stopping the instruction.
				periodColumn = Boolean.parseBoolean(p.getContentAsString());
			} catch (SheetPointException e) {
				periodColumn = null;
			}
		}
		
		if (isValid) {
			
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.TRACE)) {
				genContext.tb.getLogger().log(Level.TRACE,genContext.instructionPoint.toString() + " DPHEAD: Processing head element " + id);
			}
			genContext.dpContext.dpTable.addHead(genContext, id, value, abstractValue, pLabel, label, order, code, parent, alignement, periodColumn, genContext.dts,genContext.wb, genContext.dpContext.cacheDomains);
		}
		
	}
	

}
