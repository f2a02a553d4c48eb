/*
 * Reads the number in the cell just right of the instruction during phase 1 and stores it,
 * truncated to an int, in genContext.version.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase1;

import org.apache.logging.log4j.Level;

public class Version extends InstructionAbstract implements InstructionPhase1 {

	@Override
	public void executePh1(GenerationContext genContext) {
		
		int version;
		ExcelSheetPoint p = genContext.instructionPoint.clone().right();
		
		try {

			// A version value in the excel sheet is generated in Excel as a "double".
			//  make it an int
			double rawVersionVal = (double) p.getContentAsDouble();
			// The cast truncates toward zero, so 3.0 becomes 3 and 2.9 becomes 2.
			version = (int)rawVersionVal;
			
			// The version is set only when the read succeeds; on either failure below,
			// genContext.version keeps whatever it held and only an error is logged.
			genContext.version = version;
			
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.TRACE)) {
				genContext.tb.getLogger().log(Level.TRACE, genContext.instructionPoint.toString() + " Excel version: " + version);
			}
								
		} catch (SheetPointAccessException e1) {
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
				genContext.tb.getLogger().log(Level.ERROR,instruction + ": Cannot read parameter at:" + p.toString());
			}

		} catch (NumberFormatException e2) {
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
				genContext.tb.getLogger().log(Level.ERROR,instruction + ": Parameter value cannot be converted to an integer:" + p.toString());
			}

		}
	}
}
