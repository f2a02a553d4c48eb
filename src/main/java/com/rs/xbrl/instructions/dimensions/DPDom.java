/*
 * Defines a domain during phase 3 from the five cells right of the instruction: a URI, an optional
 * label, and three cell references for the domain owner, the concept owner and the id. When all of
 * them can be read and either genContext.lb or genContext.tx is set, createDPDomain receives them
 * together with the shared domain cache in genContext.dpContext.cacheDomains.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

public class DPDom extends DPBase implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext genContext) {
		
		String loc = null;
		ExcelSheetPoint p = null;
		ExcelSheetPoint pDomOwner = null;
		ExcelSheetPoint pConceptOwner = null;
		ExcelSheetPoint pID = null;
		String label = null;
		
		boolean valid = true;
		
		try {
			p = genContext.instructionPoint.clone().right(1);
			// The first parameter cell is turned into a URI by getURIatPoint and kept as a string.
			loc = TaxonomyBuilderUtils.getURIatPoint(p,genContext.wb).toString();
			p.right();
			
			try {
				// Only a SheetPointAccessException makes the label optional (null); any other
				// SheetPointException from this read reaches the outer catch and invalidates the
				// instruction.
				label = p.getContentAsString();
			} catch (SheetPointAccessException e) {
				label = null;
			}
			p.right();
			
			// The three references are required. The first one that cannot be read skips the rest,
			// and the logged cell is the one p had reached.
			pDomOwner = new ExcelSheetPoint(p.getContentAsString().trim(),genContext.wb);
			p.right();
			
			pConceptOwner = new ExcelSheetPoint(p.getContentAsString().trim(),genContext.wb);
			p.right();
			
			pID = new ExcelSheetPoint(p.getContentAsString().trim(),genContext.wb);
			
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
				genContext.tb.getLogger().log(Level.ERROR,"DPDOM: Cannot read parameter at:" + p.toString());
			}
			valid = false;
		}
	
		if (valid) {
			// if valid check if we are inside a block, must be inside a linkbase or taxonomy block
			if ((genContext.lb == null) && (genContext.tx == null)) {
				if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.ERROR)) {
					genContext.tb.getLogger().log(Level.ERROR,"DPDOM: This instruction can only exist inside a BOL - EOL or BOT - EOT block:" + p.toString());
				}
				valid = false;			
			}
		}
		
		if (valid) {
					if (LogUtils.isEnabledFor(genContext.tb.getLogger(),Level.TRACE)) {
						genContext.tb.getLogger().log(Level.TRACE,genContext.instructionPoint.toString() + " DPDOM: " + pDomOwner.toString());
					}
					createDPDomain(genContext,loc,pDomOwner,pConceptOwner,pID,label,genContext.dpContext.cacheDomains);
		}
	}
}
