/*
 * Adds one named step to the custom function implementation opened by a preceding BOFUNCTION
 * block. The step's variable QName is read starting at offset 1 and its XPath expression at offset
 * 3. Both are wrapped in a CustomFunctionStep and passed to context.currentFunction.addStep. Rows
 * outside a function block are logged and skipped.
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
		token = "STEP", 
		purpose = "Creates a <cfi:step> element in a custom function implementation resource. This instruction can only be used inside a BOFUNCTION instruction block This defines one execution step in the function implementation", 
		parameters = { 
			@Parameter(number = 1, purpose = "Prefix for the QName value of the name attribute on the resource. together with parameter 3 this is the variable name inside the function implementation", required = true),
			@Parameter(number = 2, purpose = "Local name of the QName value of the name attribute on the resource. together with parameter 2 this is the variable name inside the function implementation", required = true),
			@Parameter(number = 3, purpose = "XPath expression for this step in the function implementation.", required = true) 
	})
public class FunctionStep extends InstructionAbstract implements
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
		// Offset 3 is counted from offset 1, leaving offset 2 to the QName read, whose prefix and
		// local name the annotation gives as parameters 1 and 2.
		ExcelSheetPoint contentPoint = point.clone().right(2);
		// Both reads share one try, so a failure in either adds no step. The logged address is the
		// failing cell, taken from the exception.
		try {
			QName qNameAtPoint = context.tb.getQNameAtPoint(context, point,
					false);
			String contentAsString = contentPoint.getContentAsString();
			context.currentFunction.addStep(new CustomFunctionStep(qNameAtPoint, contentAsString));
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
