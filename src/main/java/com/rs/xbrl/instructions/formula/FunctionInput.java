/*
 * Adds one input variable to the custom function implementation opened by a preceding BOFUNCTION
 * instruction. The QName is read starting at the cell right of the instruction and passed to
 * context.currentFunction.addInput, so each INPUT row adds one input. Without an open function,
 * the row is logged and ignored.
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

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

@Instruction(
		token = "INPUT", 
		purpose = "Creates a <cfi:input> element in a custom function implementation resource. This instruction can only be used inside a BOFUNCTION instruction block This element assigns a variable name to each input parameter", 
		parameters = { 
			@Parameter(number = 1, purpose = "Prefix for the QName value of the name attribute on the resource. together with parameter 3 this is the variable name inside the function implementation", required = true),
			@Parameter(number = 2, purpose = "Local name of the QName value of the name attribute on the resource. together with parameter 2 this is the variable name inside the function implementation", required = true) 
	})
public class FunctionInput extends InstructionAbstract implements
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

		// The QName read starts at offset 1; the annotation gives its prefix and local name as
		// parameters 1 and 2.
		ExcelSheetPoint point = context.instructionPoint.clone().right();
		try {
			QName qNameAtPoint = context.tb.getQNameAtPoint(context, point,
					false);
			context.currentFunction.addInput(qNameAtPoint);
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						"Cannot read cell content at " + point.toString());
			}
		}
		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
			context.tb.getLogger().log(
					Level.TRACE,
					context.instructionPoint + " " + instruction + ":");
		}

	}

}
