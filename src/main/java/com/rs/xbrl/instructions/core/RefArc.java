package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.ReferenceLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

/**
 * The parameters are loaded as follows:
 * <table border="1">
 * <tr><td> Position </td><td> Function </td></tr>
 * <tr><td> D + 1 </td><td>	Role URI</td></tr>
 * <tr><td> D + 2</td><td>	EMPTY </td></tr>
 * <tr><td> D + 3</td><td>	Source Concept </td></tr>
 * <tr><td> D + 4</td><td>	Target Concept </td></tr>
 * <tr><td> D + 5</td><td>	Target columns (the arc's attributes: use, priority, order) </td></tr>
 * </table>
 * <br>
 * The result is that a concept relationship with the specified parameters is set in the reference linkbase.
 * The usage of concept related instructions is covered in {@link Relationship}  
 */
public class RefArc extends Relationship{

	/**
	 * The arc is still generated when the target-columns cell cannot be read. In that case
	 * targetCols is null.
	 */
	@Override
	protected void executeArc(GenerationContext context) {
		// Gets the role
		ExcelSheetPoint pP=null;
		boolean bValid=true;
		String sRole=null;
		ExcelSheetPoint targetCols=null;
		
		try {
			// Works on a clone so the instruction point is not moved by the right() calls.
			pP=context.instructionPoint.clone().right(1);
			sRole=TaxonomyBuilderUtils.getURIatPoint(pP,context.wb).toString();
			pP.right().right().right();
			
			try{
				pP.right();
				targetCols=new ExcelSheetPoint(pP.getContentAsString(),context.wb);
			}
			catch (SheetPointException e){
				targetCols=null;
			}
		}
		catch (SheetPointException e){
			// An unreadable role is fatal for this instruction, and no arc is generated.
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " "+ instruction+ ": Cannot read parameter at:"+pP.toString());
			bValid=false;
		}

		// Create the arc
		if (bValid){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " "+ instruction+ " From:"+fromId+" -> To:"+toId);
			// fromId and toId are inherited. They are not set in this method.
			generateArc(context,sRole,targetCols,ReferenceLinkbase.standard_arc);
			}
	}

	protected Class<? extends XBRLExtendedLink> getLinkbaseClass() {
		return ReferenceLinkbase.class;
	}

	protected String getLinkbaseErrorMessage() {
		return "the instruction is NOT inside a BOREFLINK - EOREFLINK instruction block";
	}

}
