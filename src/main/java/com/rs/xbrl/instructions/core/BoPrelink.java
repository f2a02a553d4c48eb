/*
 * Opens a presentation extended link in the same way as the other open-link instructions. The URI
 * comes from the cell right of the instruction, and the context must hold an open taxonomy or
 * linkbase and no open extended link. When all three conditions hold, createPresentationLinkbase
 * from the parent class builds the link, and it becomes context.exlb, the shared current extended
 * link. Failures only log at ERROR and clear bInitiateOk, so the context stays unchanged.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

/**<p>Defines Open Presentation Link (BOPRELINK).</p>
*<p>Opens a presentation extended link in the current taxonomy or linkbase.</p>
*<p>Requires 1 parameter alongside the instruction</p>
*<ul>
*<li>Cell right of the instruction: URI of the presentation link</li>
*</ul>
*
*<h3>How this works</h3>
*<ul>
*<li>The new presentation extended link becomes the current extended link of the generation context</li>
*</ul>
*<h3>Validations</h3>
*<ul>
*<li>Must be inside a taxonomy or linkbase instruction</li>
*<li>Must not be inside another extended link instruction</li>
*</ul>
*/
public class BoPrelink extends PresentationLinkAbstract implements InstructionPhase3 {

	public void executePh3(GenerationContext context) {
		ExcelSheetPoint exlPoint = null;
		boolean bInitiateOk = true;
		String uriBOPL = null ;
		
		try {
			// Only one parameter is read, one cell to the right of the instruction point.
			exlPoint = context.instructionPoint.clone().right(1);
			uriBOPL = TaxonomyBuilderUtils.getURIatPoint(exlPoint, context.wb).toString();
		} catch (SheetPointAccessException caught) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, 
					context.instructionPoint.toString()+" BOPRELINK: "+"Cannot read parameter at:"+exlPoint.toString());
			bInitiateOk = false;
		}	
		
		// The check fails only when neither a taxonomy nor a linkbase is open.
		if(context.tx==null && context.lb==null){
			//Taxonomy not initiated then don't run
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,
					context.instructionPoint.toString()+" BOPRELINK: "+uriBOPL+" is not inside a linkbase or taxonomy");
			bInitiateOk = false;				
		}
		
		// Open links do not nest: while exlb is set, the instruction logs and stops, leaving the
		// existing link in place.
		if(context.exlb!=null){
			//Already inside an extended link then don't run
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,
					context.instructionPoint.toString()+" BOPRELINK: at point"+exlPoint.toString()+" instruction is inside another Extended Link instruction which is not permitted. Missing END OF LINK?");
			bInitiateOk = false;				
		}

		if(bInitiateOk){
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, 
					context.instructionPoint.toString()+" BOPRELINK: "+uriBOPL);
			// Nothing is overwritten here, because the check above guaranteed exlb was null; from
			// now on exlb blocks another open-link instruction.
			context.exlb = createPresentationLinkbase(context, uriBOPL);
		}
	
	}
	
}
