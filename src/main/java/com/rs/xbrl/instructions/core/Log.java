/*
 * Changes the builder logger's level at run time to the level named in the first parameter cell.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class Log extends InstructionAbstract implements InstructionPhase3 {

	public void executePh3(GenerationContext context) {
		ExcelSheetPoint sp = null;
		Level l = null;
		try {
			sp = context.instructionPoint.clone().right(1);
			// Log4j's Level.toLevel falls back to DEBUG when the text is not a known level name,
			// so a misspelt level sets DEBUG instead of failing.
			l = Level.toLevel(sp.getContentAsString().trim());
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,instruction +  ": Cannot read new log level at:" + sp.toString());
			}
			return;
		}
		LogUtils.setLevel(context.tb.getLogger(), l);
		// The message is logged at the new level itself, so it passes the threshold that was just
		// set.
		context.tb.getLogger().log(l, instruction+": Log level changed to: " + l.toString());
	}
}
