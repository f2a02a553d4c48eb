/*
 * Creates concepts from a cell reference during phase 3, only when genContext.tx is set and
 * genContext.lb is null. It reads a reference from the third cell right of the instruction and a
 * true/false flag from the fourth, then calls createConceptsFromDPDimInstruction with false as its
 * last argument.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class DPConcepts extends DPBase implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext genContext) {

		ExcelSheetPoint pName = null;
		ExcelSheetPoint p = null;

		boolean commonConcepts = true;
		
		boolean valid = true;

		try {
			// Cells one and two to the right are not read; the reference found in cell three is
			// resolved against the workbook.
			p = genContext.instructionPoint.clone().right(3);
			pName = new ExcelSheetPoint(p.getContentAsString().trim(),genContext.wb);
			p.right();
			
			String b = p.getContentAsString();
			
			// The flag is matched without regard to case, so "TRUE" and "False" both work, but any
			// other text, including a blank cell, makes the instruction invalid.
			if ("false".equalsIgnoreCase(b)) {
				commonConcepts = false;
			} else if ("true".equalsIgnoreCase(b)) {
				commonConcepts = true;
			} else {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
						genContext.tb.getLogger().log(Level.ERROR,"DPCONCEPTS: at:" + p.toString() + " there must be either \"true\" or \"false\" indicating if the DPCONCEPTS instruction must process \"Common\" elements or \"Extension\" elements respectively." );
					}
					valid = false;
				}
				
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
					genContext.tb.getLogger().log(Level.ERROR,"DPCONCEPTS: Cannot read parameter at:" + p.toString());
				}
				valid = false;
			}

			
			if (valid) {
				// if valid check if we are inside a taxonomy block and not inside a linkbase block
				if ((genContext.lb != null) || (genContext.tx == null)) {
					if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
						genContext.tb.getLogger().log(Level.ERROR,"DPCONCEPTS: This instruction can only exist inside a BOT - EOT block :" + p.toString());
					}
					valid = false;			
				}
			}
			
			if (valid) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.TRACE)) {
					genContext.tb.getLogger().log(Level.TRACE,genContext.instructionPoint.toString() + " DPCONCEPTS: " + pName.toString() + " " + Boolean.toString(commonConcepts));
				}

				// The final false is the only difference from DPDim, which passes true;
				// commonConcepts is always true or false here because an unmatched flag already
				// cleared valid.
				createConceptsFromDPDimInstruction(genContext,pName,commonConcepts,false);
		}
	}
}
