/*
 * Contract for a keyword-to-Instruction provider, which returns its name and creates instances by
 * keyword.
 */
package com.rs.xbrl.instructions;

public interface ProviderLibrary {
	public String getProviderName();
	public Instruction getInstruction(String instructionName) throws TaxonomyBuilderException;
}
