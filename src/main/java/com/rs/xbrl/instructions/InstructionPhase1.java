package com.rs.xbrl.instructions;

/**
 * Instruction implementing this interface will be executed during phase 1
 * 
 *
 */
public interface InstructionPhase1 extends Instruction
{
	/**
	 * Called by InstructionAbstract.execute only while the context phase equals 1.
	 */
	void executePh1(GenerationContext context);
}
