/*
 * Opens a data-point table during phase 3 and stores it as a new ClsDPTable in
 * genContext.dpContext.dpTable. Three checks come first: no table may be open, genContext.lb or
 * genContext.tx must be set, and genContext.exlb must exist. DPHEAD and DPCOLUMN refuse to run
 * while that field is null, so this instruction must precede them.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class DPBoDPTable extends DPBase implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext genContext) {
		
		String tableId = null;
		ExcelSheetPoint p = genContext.instructionPoint.clone();
		boolean valid = true;
		
		// Any non-null dpTable counts as an open table, so a second BODPTABLE is rejected until
		// that field is cleared.
		if (genContext.dpContext.dpTable != null) {
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
				genContext.tb.getLogger().log(Level.ERROR,"BODPTABLE: Nested BODPTABLE instructions are not allowed. There is maybe a missing EODPTABLE instruction somewhere after instruction at cell: " + p.toString());
			}
			valid = false;
		}
		
		if (valid) {
			// Passes if either genContext.lb or genContext.tx is set and fails only when both are
			// null.
			if (genContext.lb == null && genContext.tx == null) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
					genContext.tb.getLogger().log(Level.ERROR,"BODPTABLE: This instruction can only exist inside a BOL - EOL or BOT - EOT block:" + p.toString());
				}
				valid = false;			
			}
		}
		
		if (valid) {
			if (genContext.exlb == null) { 
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
				genContext.tb.getLogger().log(Level.ERROR,"BODPTABLE: This instruction can only exist inside a generic extended link. BOGENLINK instruction is missing before this instruction at:" + p.toString());
			}
			valid = false;			
			}
		}
		
		
		// The id cell is read even after a failed check, so a bad id is logged as well, but the
		// table is created only when every check passed.
		p.right();
		try {
			// need to trim because Excel string values may have trailing spaces that cannot be seen in the model
			// and affect string comparisons 
			tableId = p.getContentAsString().trim();
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
				genContext.tb.getLogger().log(Level.ERROR,"BODPTABLE: Parameter 1 of this instruction must be the table id. Cannot read table id value at:" + p.toString());
			}
			valid = false;
			
		}
		
		if (valid) {
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.TRACE)) {
				genContext.tb.getLogger().log(Level.TRACE, genContext.instructionPoint.toString() + " BODPTABLE: Creating table " + tableId);
			}
			genContext.dpContext.dpTable = new DPBase.ClsDPTable(tableId);
		}
	}
}
