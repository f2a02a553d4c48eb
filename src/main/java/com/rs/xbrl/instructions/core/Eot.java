package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.errors.XBRLSerializationException;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

/**EOT instruction can only be used in conjunction with BOT instruction.
* 			It saves the taxonomy around a single XML metadata file, several linkbase files and several XML Schema files.
		1. Position
The location of this instruction is unlimited. 
It can be used on any sheet of the Excel file and at any location in the file.
EOT is used to mark that the end of the area applied for XBRL production.
2. Syntax
The syntax for this instruction is

EOT

This instruction requires no parameters
*/
public class Eot extends InstructionAbstract implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {
		boolean ok = true;
		
		// An EOT reached while a linkbase block is still open (its EOL missing) saves that
		// linkbase here, so it is written before the taxonomy is saved below.
		if (context.exlb != null || context.lb != null ) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) 
				context.tb.getLogger().log(Level.WARN, context.instructionPoint.toString() + " EOT: There may be missing EOL instructions before this EOT instruction. Open linkbases will be saved now." );
			
			if (context.lb != null) {
				Eol.saveLinkbase(context);
				//We set to null the linkbase reference here to force the linkbase to be recreated. 
				context.lb = null;
			}
			// Cleared even when lb is null, so no later arc or label can attach to an extended
			// link left over from this block.
			context.exlb = null;
		}
		
		
		//Sanity check
		if (context.tx == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " EOT: No matching BOT instruction? " );
			ok = false;
		}
		
		
		if (ok) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " EOT:" );
			 saveTaxonomy(context);
		}

		// Cleared whether or not the save ran or failed, so a second EOT without a new BOT reports
		// the missing BOT again.
		context.tx = null;
	}


	private void saveTaxonomy(GenerationContext context) {
		try {
			// Serialization failures are only logged and not rethrown, so executePh3 always
			// reaches the reset of tx.
			context.tx.save();
		
		} catch (XBRLSerializationException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "XBRLSerializationException is:" + e.getMessage()  );
		}
		
	}

}
