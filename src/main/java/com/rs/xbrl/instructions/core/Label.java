/*
 * Creates a label resource in the extended link currently open in context.exlb, in phase 3. The
 * instruction row supplies a role URI, a language code, the address of the cell holding the label
 * text, and an id, in the four cells right of the instruction. It is rejected unless context.exlb
 * is a label extended link. generateLabel looks the role up in the DTS, reads the text from the
 * referenced cell, and either finds an equivalent resource already in the link or attaches the new
 * one.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.exLinks.LabelLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLLabelResource;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

public class Label extends InstructionAbstract implements InstructionPhase3
{
	@Override
	public void executePh3(GenerationContext context)
	{
		ExcelSheetPoint p = null;
		
		boolean bOk = true;
		String lang = null;
		ExcelSheetPoint textPoint = null;
		String id = null;
		String roleURI = null;
		try
		{
			p = context.instructionPoint.clone().right(1);
			roleURI = TaxonomyBuilderUtils.getURIatPoint(p, context.wb).toString();
			p.right(); 
			lang = p.getContentAsString().trim();
			p.right();				
			// This cell holds the address of another cell, not the label text; the text is read
			// from that cell only in generateLabel.
			textPoint = new ExcelSheetPoint(p.getContentAsString().trim(), context.wb);
			p.right();
			// The id is taken untrimmed, unlike the language and the text address.
			id = p.getContentAsString();
		}
		catch (SheetPointException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " LABEL: Cannot read parameter at:" + p.toString());
			bOk = false;
		}
		
		// context.exlb is the extended link open at this point; a null value also fails this test,
		// so the null check below adds a second error for the same case.
		if (!(context.exlb instanceof LabelLinkbase) )
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " LABEL: the instruction is NOT inside a BOLABLINK - EOLABLINK instruction block.");
			bOk = false;			
		}
		if (context.exlb == null)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " LABEL: the instruction is NOT inside a BOLABLINK - EOLABLINK instruction block.");
			bOk = false;			
		}
						
		if (bOk)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " LABEL " + id);
			
			generateLabel(context,lang,textPoint,id,roleURI);				
		}									
	}

	private void generateLabel(GenerationContext context,String lang, ExcelSheetPoint textPoint, String id, String roleURI)
	{
		XBRLRoleType roleType = null;
		try
		{
			// getRoleType returns a list; an empty one throws IndexOutOfBoundsException, which
			// becomes a null role type and stops the label. A role that exists but is not declared
			// usable on label resources only draws a warning, and the label is still made.
			roleType = (XBRLRoleType) context.dts.getRoleType(roleURI).get(0);
			if (!roleType.isUsedOn(LabelLinkbase.lbResource))
			{
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN, context.instructionPoint.toString() + " " + instruction + ": role URI:" + roleURI
							+ " Cannot be used in " + XMLTools.qnameToString2(LabelLinkbase.lbResource) + ". Add '"
							+ XMLTools.qnameToString2(LabelLinkbase.lbResource)
							+ "' to parameter 2 of the ROLE instruction.");
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			roleType = null;
		}
		if (roleType == null) // Role is not defined
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						"Role URI: " + roleURI + " is not a standard role and is not defined in the DTS. You may need to include the schema where the role is defined in a LOAD instruction or use a ROLE instruction to define it");
			return;
		}
				
		
		
		
		XBRLLabelResource LabelR = null;
		if (!(context.exlb instanceof LabelLinkbase))
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,"Labels can be created only on Label linkbases. The label with id '" + id + "' is not in a labels linkbase. Instruction is at cell " + context.instructionPoint.toString() + ".");
			return;
		}
		
		

		try
		{
			// The label text is read from the referenced cell at this point; if it cannot be read,
			// nothing is created.
			LabelR = new XBRLLabelResource(context.exlb, lang, textPoint.getContentAsString(),roleType,false);	
		}
		catch (SheetPointAccessException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,"Cannot read label text at cell " + textPoint.toString() + ".");
			return;
		}
		
		try
		{
			// The id is set before the lookup so it takes part in matching; when the DTS finds an
			// equivalent resource in context.exlb the new one is never attached, so no duplicate
			// label appears in the link.
			LabelR.setId(id);						
			XBRLLabelResource similar = (XBRLLabelResource) context.dts.getSimilarResource(LabelR,context.exlb);
			if (similar != null)
			{
				LabelR = similar;
			}
			else
			{
				LabelR.setRawParentXBRL(context.exlb); // add to the linkbase
			}
		}
		catch (XBRLInconsistentDTSException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "The resource cannot be added to the linkbase. " + e.getMessage());
		}		
	}
}
