/*
 * Closes a presentation-link block in phase 3. It checks that context.exlb holds a
 * PresentationLinkbase from the matching begin instruction and then clears it so that later arcs
 * cannot be added to the closed block.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class EoPrelink extends InstructionAbstract implements InstructionPhase3{
	@Override
	public void executePh3(GenerationContext context) {
		boolean noError = true;        
	    // A null exlb fails instanceof as well, so a missing begin instruction logs both errors.
	    if (!(context.exlb instanceof PresentationLinkbase)) {
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))   
	        	context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " EOPRELINK: the instruction is NOT inside a BOPRELINK - EOPRELINK instruction block.");
	        noError = false;
	    }
	    if (context.exlb == null) {
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))  
	        	context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " EOPRELINK: the instruction does not have a BOPRELINK instruction or the previous BOPRELINK instruction did not success.");
	        noError = false;
	    }
	    // On error the current extended link is left in place.
	    if (noError) context.exlb = null;
    }
}
