package com.rs.xbrl.instructions;

/**
 * Instruction implementing this interface will be executed during phase 2
 *
 */
public interface InstructionPhase2 extends Instruction
{
	/**
	 * Called by InstructionAbstract.execute only while the context phase equals 2.
	 */
	void executePh2(GenerationContext context);
}
