/*
 * Closes a definition-link block in phase 3. It checks that context.exlb holds a
 * DefinitionLinkbase, such as the one DefinitionLinkAbstract stores, and then clears it so that
 * later arcs cannot attach to it.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class EoDeflink extends InstructionAbstract implements InstructionPhase3{
	@Override
	public void executePh3(GenerationContext context) {
		boolean noError = true;
	    // A null exlb fails this check as well, so a missing begin instruction logs both errors.
	    if (!(context.exlb instanceof DefinitionLinkbase)) {
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " EODEFLINK: the instruction is NOT inside a BODEFLINK - EODEFLINK instruction block.");
	        noError = false;
	    }
	    if (context.exlb == null) {
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " EODEFLINK: the instruction does not have a BODEFLINK instruction or the previous BODEFLINK instruction did not success.");
	        noError = false;
	    }
	    // On error the current extended link is kept as it is.
	    if (noError) context.exlb = null;

	}

}
