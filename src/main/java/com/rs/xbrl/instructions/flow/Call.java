/*
 * Jumps to a subroutine in any of the three generation phases: runCall pushes the calling point as
 * an OnReturn entry on context.subroutineStack and moves context.instructionPoint to the sheet
 * point named two cells to the right, so a later Return can resume at the call row.
 */
package com.rs.xbrl.instructions.flow;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase1;
import com.rs.xbrl.instructions.InstructionPhase2;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.OnReturn;

import org.apache.logging.log4j.Level;

public class Call extends InstructionAbstract implements InstructionPhase3, InstructionPhase2, InstructionPhase1 {

	@Override
	public void executePh3(GenerationContext context) {
		runCall(context);
	}

	@Override
	public void executePh1(GenerationContext context) {
		runCall(context);
	}

	@Override
	public void executePh2(GenerationContext context) {
		runCall(context);
	}

	private void runCall(GenerationContext context) {
		// Pushed before the target is parsed so the entry always exists; the catch block pops it
		// if the jump fails, leaving the stack as it was.
		context.subroutineStack.add(new OnReturn(context.instructionPoint.clone()));
		try {
			// Kept for the trace message, because instructionPoint is replaced on the next line.
			ExcelSheetPoint ip = context.instructionPoint.clone();
			context.instructionPoint = new ExcelSheetPoint(context.instructionPoint.clone().right(2).getContentAsString().trim(), context.wb);
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
				context.tb.getLogger().log(Level.TRACE, ip + " " + this.instruction + ": Execution jumps to " + context.instructionPoint.toString());
			}
			// Steps one row above the target, the same adjustment Macro makes after its jump.
			context.instructionPoint.up();
		} catch (InvalidSheetPointException | SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + this.instruction + ": Must contain a value on parameter 2 'sheet point to jump to': Content of cell "
						+ context.instructionPoint.clone().right(2).toString() + " cannot be converted to a sheet point. Error was: " + ((SheetPointException) e).getMessage());
			}
			context.subroutineStack.pop();
		}
	}

}
