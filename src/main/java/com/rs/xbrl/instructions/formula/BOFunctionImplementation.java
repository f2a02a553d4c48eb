/*
 * Opens a function implementation in phase 3: executeResource records the current cell and
 * resource id in context.currentFunction, the state that marks an implementation as open until
 * EOFUNCTION closes it.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.annotations.Instruction;

import org.apache.logging.log4j.Level;

@Instruction(token = "BOFUNCTION", purpose = "Creates a <cfi:implementation> resource in a generic linkbase. This is the instruction that defines the start of the function implementation"
		+ " must be closed with a EOFUNCTION instruction to close the function implementation arc <gen:arc> using the http://xbrl.org/arcrole/2010/function-implementation arc role", 
		parameters={})
public class BOFunctionImplementation extends GenericResource implements InstructionPhase3 {

	@Override
	protected void executeResource(GenerationContext context) {		
		
		// Nesting is refused: the open implementation is closed through EOFunctionImplementation
		// and this instruction opens nothing.
		if (context.currentFunction != null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + this.instruction + ": Cannot start a function implementation inside another function implementation."
						+ " Please close function implementation started at cell "	+ context.currentFunction.getCell() + " using an EOFUNCTION instruction.");
			}
			new EOFunctionImplementation().executePh3(context);
			return;
		} 		
		// Cloned so later in-place moves of the instruction point do not alter the stored start
		// cell.
		context.currentFunction = new CurrentFunctionImplementationInformation(context.instructionPoint.clone(), this.getResourceId());
	}

}
