package com.rs.xbrl.instructions;

/**
 * Instruction implementing this interface will be executed during phase 3
 * 
 *
 */
public interface InstructionPhase3 extends Instruction
{
	/**
	 * Called by InstructionAbstract.execute only while the context phase equals 3.
	 */
	void executePh3(GenerationContext context);
}
