/*
 * Ends a linkbase in phase 3. If context.lb is set it is saved, unless it is embedded, and then
 * both context.lb and context.exlb are reset in every case. saveLinkbase catches serialization
 * failures and only logs them, so the reset always follows.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.errors.XBRLSerializationException;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class Eol extends InstructionAbstract implements InstructionPhase3 {
	@Override
	public void executePh3(GenerationContext context) {
		boolean noError = true;
	    if (context.lb == null){
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
	        	context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " EOL: No matching BOL instruction? " + context.instructionPoint.toString());
	        noError = false;
	    }
	    if (noError) {
	        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE,context.instructionPoint.toString() +" EOL:");
	        saveLinkbase(context);
	    }
	    // The reset runs even when no linkbase was open, so a later begin instruction starts with
	    // no linkbase or extended link carried over.
	    context.lb = null;
	    context.exlb = null;
	}
	
    /**
     * Expects context.lb to be non-null; executePh3 calls it only after checking that.
     */
    static void saveLinkbase(GenerationContext context) {
        try {
            // Embedded linkbases skip save().
            if (!context.lb.isEmbedded()) {
            	context.lb.save();
            }
        } catch (XBRLSerializationException e) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
            	context.tb.getLogger().log(Level.ERROR, "XBRLSerializationException is:" + e.getMessage());
        }
    }

}
