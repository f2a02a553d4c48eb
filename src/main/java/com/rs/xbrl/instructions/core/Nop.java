/*
 * Does nothing but log the optional text in the first parameter cell.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class Nop extends InstructionAbstract implements InstructionPhase3 {

	public void executePh3(GenerationContext context) {
		String text = null;
		try {
			// A missing text cell is not an error, and text simply stays null.
			text = context.instructionPoint.clone().right(1).getContentAsString().trim();
		} catch(SheetPointAccessException e) {
			// no text available
		}
		// At TRACE the message carries the cell and the instruction name. Otherwise only non-null
		// text is logged, at INFO, so a NOP without a text cell logs nothing.
		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
			context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString()+" "+instruction+":"+(text!=null?" "+text:""));
		} else if (text!=null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.INFO)) {
				context.tb.getLogger().log(Level.INFO, text);
			}
		}
	}
}
