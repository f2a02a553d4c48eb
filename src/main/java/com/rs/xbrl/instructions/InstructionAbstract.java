/*
 * Base instruction that reads the instruction text at the context's current sheet point, then runs
 * whichever phase method matches gc.phase among the phase interfaces this object implements.
 */
package com.rs.xbrl.instructions;

import com.ihr.xbrl.util.workbooks.SheetPointAccessException;

/**
 * Most abstract implementation of Instruction
 * 
 *
 */
public class InstructionAbstract implements Instruction
{
	protected String instruction = null;
	
	
	
	public void execute(GenerationContext gc)
	{
		try
		{
			instruction = gc.instructionPoint.getContentAsString();
		}
		catch(SheetPointAccessException spae)
		{
			gc.tb.getLogger().warn("Internal error, cannot obtain instruction name. Instruction name assigned to VOID");
			// When the cell cannot be read, a warning is logged and execution still proceeds to
			// phase dispatch.
			instruction = "VOID";
		}

		//execute phased instructions
		if(this instanceof InstructionPhase1 && gc.phase == 1)
			((InstructionPhase1)this).executePh1(gc);
		// With gc.phase 0 or above 3, no phase method runs.
		if(this instanceof InstructionPhase2 && gc.phase == 2)
			((InstructionPhase2)this).executePh2(gc);
		if(this instanceof InstructionPhase3 && gc.phase == 3)
			((InstructionPhase3)this).executePh3(gc);
	}
}
