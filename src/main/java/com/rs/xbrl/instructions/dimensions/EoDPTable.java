package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

/**
 * This class defines the instruction EODPTABLE that ends a definition body
 * for a table linkbase and builds the table. This instruction MUST be paired
 * AFTER a BODPTABLE statement
 */
public class EoDPTable extends DPBase implements InstructionPhase3  {

	@Override
	public void executePh3(GenerationContext context) {
		ExcelSheetPoint point = null;
		boolean bExec=true;
		
		// Used only in the log message.
		point = context.instructionPoint.clone().right(1);

		// Is a table definition open?
		if(context.dpContext.dpTable==null)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) 
				context.tb.getLogger().log(Level.ERROR, "DPROW: this instruction must exist inside a BODPTABLE - EODPTABLE instruction block: "+point.toString());		
			bExec=false;
		}

		if(bExec)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.TRACE))
				context.tb.getLogger().log(Level.TRACE,context.instructionPoint.toString()+" EODPTABLE: Generating table resources.");
			// Ends the open BODPTABLE block; clearing the table means a second EODPTABLE without a
			// new BODPTABLE is reported as an error.
			context.dpContext.dpTable.buildTable(context);
			context.dpContext.dpTable=null;
		}
	}

}
