/*
 * Calls a subroutine with named arguments in any generation phase: runMacro reads the target sheet
 * point from the first parameter cell, then reads name/value cell pairs to its right and registers
 * each name in the VariablesResolver singleton as pointing to its value cell. When reading stops,
 * it pushes an OnReturn whose callback removes those variables, so the matching Return clears
 * them, and then jumps to the target.
 */
package com.rs.xbrl.instructions.flow;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.tools.excel.VariablesResolver;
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

import java.util.HashSet;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.Level;

public class Macro extends InstructionAbstract implements InstructionPhase3, InstructionPhase2, InstructionPhase1 {

	@Override
	public void executePh1(GenerationContext context) {
		runMacro(context);
	}

	@Override
	public void executePh2(GenerationContext context) {
		runMacro(context);
	}

	@Override
	public void executePh3(GenerationContext context) {
		runMacro(context);
	}

	private void runMacro(GenerationContext context) {
		// Collects the names bound by this call so the return callback removes exactly those; it
		// is final so the anonymous Callable can capture it.
		final HashSet<String> variables = new HashSet<String>();
		ExcelSheetPoint fromP = null;
		ExcelSheetPoint ip = null;
		try {
			fromP = context.instructionPoint.clone().right();
			ip = new ExcelSheetPoint(fromP.getContentAsString().trim(), context.wb);
		} catch (InvalidSheetPointException | SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + this.instruction + ": Must contain a value on parameter 1 'sheet point to jump to': Content of cell "
						+ context.instructionPoint.clone().right().toString() + " cannot be converted to a sheet point. Error was: " + ((SheetPointException) e).getMessage());
			}
			return;
		}
		// The loop leaves only through the SheetPointException handler: for example cells MACRO,
		// target, a, 1, b, 2 bind a and b to the points of 1 and 2, and the next failing read then
		// performs the jump.
		while (true) {
			try {
				//Stop when hitting an empty cell
				fromP.right();	
				String varName = fromP.getContentAsString();
				variables.add(varName);
				fromP.right();
				// Passes a clone because fromP keeps moving right on the next pass.
				VariablesResolver.getInstance().setVariable(varName, fromP.clone(), context.tb.getLogger());
			} catch (SheetPointException e) {
				context.subroutineStack.add(new OnReturn(context.instructionPoint.clone(), new Callable<Void>(){
					@Override
					public Void call() throws Exception {						
						for(String var:variables){
							VariablesResolver.getInstance().removeVariable(var);
						}
						return null;
					}}));
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
					context.tb.getLogger().log(Level.TRACE, context.instructionPoint + " " + this.instruction + ": Execution jumps to " + ip.toString());
				}
				context.instructionPoint = ip;
				context.instructionPoint.up();
				return;
			}
		}

	}

}
