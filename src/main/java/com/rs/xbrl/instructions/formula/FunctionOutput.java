/*
 * Sets the output expression of the custom function implementation opened by a preceding
 * BOFUNCTION, reading it from the cell right of the instruction. Rows outside such a block are
 * logged and skipped.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.annotations.Instruction;
import com.rs.xbrl.instructions.annotations.Parameter;

import org.apache.logging.log4j.Level;

@Instruction(
		token = "OUTPUT", 
		purpose = "Creates a <cfi:output> element in a custom function implementation resource. This instruction can only be used inside a BOFUNCTION instruction block This defines the final function output", 
		parameters = { 
			@Parameter(number = 1, purpose = "XPath expression for the return value of the function implementation.", required = true) 
	})
public class FunctionOutput extends InstructionAbstract implements
		InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {

		// Only valid inside a BOFUNCTION block
		if (context.currentFunction == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb
						.getLogger()
						.log(Level.ERROR,
								context.instructionPoint + " " + instruction
										+ ": missing BOFUNCTION.");
			}
			return;
		}

		ExcelSheetPoint point = context.instructionPoint.clone().right();
		try {
			// The cell text is passed on as read; this reader has no blank check, unlike
			// FormulaResource and FunctionResource.
			String contentAsString = point.getContentAsString();
			context.currentFunction.setOutput(contentAsString);
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						"Cannot read cell content at "
								+ e.getSheetPoint().toString());
			}
		}
		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
			context.tb.getLogger().log(
					Level.TRACE,
					context.instructionPoint + " " + instruction + ":");
		}

	}

}
