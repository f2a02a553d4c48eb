package com.rs.xbrl.instructions;

/**
 * All instructions should implement this interface
 * Instruction can perform any operation on version
 * 
 *
 */
public interface Instruction 
{
	/**
	 * Called on instruction execution
	 * @param context context
	 */
	void execute(GenerationContext context);
}
