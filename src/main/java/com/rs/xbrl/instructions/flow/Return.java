/*
 * Ends a subroutine started by Call or Macro in any generation phase: runReturn pops the top
 * OnReturn entry, runs its callbacks (such as the variable cleanup Macro registers) and restores
 * context.instructionPoint to the saved call point.
 */
package com.rs.xbrl.instructions.flow;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase1;
import com.rs.xbrl.instructions.InstructionPhase2;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.OnReturn;

import org.apache.logging.log4j.Level;

public class Return extends InstructionAbstract implements InstructionPhase3, InstructionPhase2, InstructionPhase1 {

	@Override
	public void executePh3(GenerationContext context) {
		runReturn(context);
	}

	@Override
	public void executePh1(GenerationContext context) {
		runReturn(context);
	}

	@Override
	public void executePh2(GenerationContext context) {
		runReturn(context);
	}

	private void runReturn(GenerationContext context) {
		// Saved so the log messages name the Return row after instructionPoint has been replaced.
		ExcelSheetPoint ip = context.instructionPoint;
		OnReturn ors = context.subroutineStack.pop();
		try {
			ors.executeCallbacks();
		} catch (Exception e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, ip + " " + this.instruction + ": Unexpented error " + e.getMessage());
			}
		}
		context.instructionPoint = ors.getPoint();
		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
			context.tb.getLogger().log(Level.TRACE, ip + " " + this.instruction + ": Execution goes back to " + context.instructionPoint.toString());
		}
	}

}
