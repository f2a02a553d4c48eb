/*
 * Closes a generic-link block in phase 3. It checks that context.exlb holds a GenericLinkbase and
 * then resets the generic-link state in the context: the extended link and the aspects,
 * unitMeasures, attributes and elements collections.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class EoGenlink extends InstructionAbstract implements InstructionPhase3{
	@Override
	public void executePh3(GenerationContext context) {
		boolean noError = true;
	    // A null exlb fails instanceof as well, so a missing begin instruction logs both errors.
	    if (!(context.exlb instanceof GenericLinkbase)) {
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " EOGENLINK: the instruction is NOT inside a BOGENLINK - EOGENLINK instruction block.");
	        noError = false;
	    }
	    if (context.exlb == null) {
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,context.instructionPoint.toString() + " EOGENLINK: instruction does not have a BOGENLINK instruction or the previous BOGENLINK instruction did not success.");
	        noError = false;
	    }
	    if (noError) {
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() +" EOGENLINK:");
	        context.exlb = null;
	        // Each collection is emptied before its field is set to null, so any other holder of
	        // the same object also sees it empty. A later generic-link block has to assign new
	        // collections before using these fields.
	        context.aspects.clear();
	        context.aspects = null;
	        context.unitMeasures.clear();
	        context.unitMeasures = null;
	        context.attributes.clear();
	        context.attributes = null;
	        context.elements.clear();
	        context.elements = null;
	    }
	}
}
