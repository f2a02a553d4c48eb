/*
 * Validates the common parameters of an aspect instruction in phase 3, then hands control to a
 * subclass through executeResource. executePh3 reads the instruction name and takes the aspect
 * identifier from the next cell. It requires a generic linkbase to be open and the identifier to
 * be absent from context.aspects. Each check runs only while all earlier checks passed, so at most
 * one validation error is logged. The optional source QName is read through a cell reference eight
 * columns right and is later attached by doSource.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.formula.XBRLFormula;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import net.sf.saxon.value.QNameValue;

import org.apache.logging.log4j.Level;

public abstract class FLAspect extends InstructionAbstract implements InstructionPhase3 {
	
	/**
	 * Identifier read from the cell right of the instruction; it must not already be a key in
	 * context.aspects.
	 */
	protected String aspectId = null;
	/**
	 * Resolved source QName, or null when none could be read; when it is null, doSource adds
	 * nothing.
	 */
	protected QNameValue source = null;

	public FLAspect() {
	}

	@Override
	public void executePh3(GenerationContext context) {
		try {
			// The instruction cell's text prefixes every log message; VOID is used when that cell
			// cannot be read.
			instruction = context.instructionPoint.getContentAsString();
		} catch (SheetPointAccessException e) {
			context.tb.getLogger().warn("Internal error, cannot obtain instruction name. Instruction name assigned to VOID");
			instruction = "VOID";
		}
		
		ExcelSheetPoint point = null;
		boolean valid = true;
		
		try {
			point = context.instructionPoint.clone().right(1);
			aspectId = point.getContentAsString();
		} catch (SheetPointException e) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + 
					": Cannot read parameter at:" + point.toString());
			valid = false;
		}
		
		// Aspects need a generic linkbase container in context.exlb; a missing container and a
		// non-generic one both stop the instruction.
		if(valid && context.exlb == null) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Can only exist inside a generic linkbase. Make sure the instruction is inside a BOGENLINK - EOGENLINK blobk. "
					+ context.instructionPoint.toString());
			valid = false;
		}
		
		if(valid && context.exlb instanceof GenericLinkbase == false) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": The extended link container is not a generic linkbase. Make sure the instruction is inside a BOGENLINK - EOGENLINK blobk. "
					+ context.instructionPoint.toString());
			valid = false;
		}
		
		if(valid && aspectId == null) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": MUST contain a value on parameter 1 that will be used as aspect identifier. "
					+ context.instructionPoint.toString());
			valid = false;
		}
		
		// aspectId is already non-null here; this lookup only reads context.aspects and does not
		// record the new identifier.
		if(valid && aspectId != null && context.aspects.get(aspectId) != null) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Duplicate aspect identifier within the same extended link. Change the first parameter to something not used or put this resource in a different file. "
					+ context.instructionPoint.toString());
			valid = false;
		}
		
		if(valid) {
			// The text of the cell eight columns right is parsed as a cell reference in
			// context.wb, and the QName is read at that referenced cell rather than at p2 itself.
			ExcelSheetPoint p2 = context.instructionPoint.clone().right(8);
			try {
				ExcelSheetPoint point22 = new ExcelSheetPoint(p2.getContentAsString(), context.wb);
				source = XMLTools.qnameValue(context.tb.getQNameAtPoint(context, point22, false));
			} catch (SheetPointAccessException e) {
				source = null;
			} catch (InvalidSheetPointException e1) {
				source = null;
			}
		}
		
		if(valid) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) 
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint + " " + instruction + ": "  
					+ (aspectId == null ? "" : aspectId));
			// Reached only after every check passed, so subclasses can rely on a generic linkbase
			// and an unused aspectId.
			executeResource(context);
		}
	}
	
	/**
	 * Adds an attribute named by the local part of XBRLFormula.source, carrying the resolved QName
	 * value.
	 */
	protected void doSource(XMLFragment node) {
		if(source != null)
			node.addAttribute(XBRLFormula.source.getLocalPart(), source);
	}

	/**
	 * At this point the resource can be created, since it is certain that the parameters and everything else are consistent.
	 * @param context
	 */
	protected abstract void executeResource(GenerationContext context);

}
