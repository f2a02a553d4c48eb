/*
 * Builds one arc in a label extended link from a spreadsheet instruction row. The link role comes
 * from the cell right of the instruction, and the fifth cell holds the address of the target cell.
 * Both are handed to the inherited generateArc with LabelLinkbase.standard_arc. The two overrides
 * report LabelLinkbase as the extended-link type this instruction needs and the message used when
 * it is missing.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.LabelLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

public class LabArc extends Relationship 
{
	@Override
	protected void executeArc(GenerationContext context)
	{
		String linkRole = null;
		ExcelSheetPoint p = null;
		ExcelSheetPoint toPoint = null;
		boolean bOk = true;
				
		try
		{
			p = context.instructionPoint.clone().right(1);
			linkRole = TaxonomyBuilderUtils.getURIatPoint(p, context.wb).toString();
			// The cells in columns two to four are stepped over without being read here.
			p.right();
			p.right();
			p.right();
				
			try
			{
				// The fifth cell holds a cell address; if it is empty or unreadable, toPoint is
				// null and the arc is still generated with that null target.
				p.right();	
				toPoint = new ExcelSheetPoint(p.getContentAsString(), context.wb);
			}
			catch (SheetPointException ignore)
			{
				toPoint = null;
			}				
		}
		catch (SheetPointException e)
		{
			// A failure reading the link role stops the instruction; a failure on the target cell
			// is absorbed by the inner catch.
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " "  +instruction + ": Cannot read parameter at:" + p.toString());
			bOk = false;
		}
		
		if (bOk)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " "  +instruction + " From:"+fromId+ " -> To:"+toId);
			
			generateArc(context,linkRole, toPoint, LabelLinkbase.standard_arc);
		}		
	}	

	@Override
	protected Class<? extends XBRLExtendedLink> getLinkbaseClass()
	{
		return LabelLinkbase.class;
	}

	@Override
	protected String getLinkbaseErrorMessage()
	{
		return "the instruction is NOT inside a BOLABLINK - EOLABLINK instruction block";
	}
}
