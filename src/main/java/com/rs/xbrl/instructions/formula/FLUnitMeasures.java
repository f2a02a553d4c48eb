/*
 * Shared phase-3 driver for instructions that build unit measure resources inside a generic
 * linkbase. executePh3 reads the instruction name and the aspect identifier from column 1, then
 * runs a chain of checks. It reads an optional source QName through a reference in column 8. Only
 * when every check passes does it call the subclass hook executeResource, which can read aspectId
 * and source from the fields and can call doSource.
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

/** 
  * Base for unit measure resources inside a generic linkbase.
  *
  * @param 1 Aspect identifier.
  * @param 8 Reference to the source Qname (optional).
  * 
  */
public abstract class FLUnitMeasures extends  InstructionAbstract implements InstructionPhase3 {
	
	/**
	 * Column 1 text; it is checked for presence and against context.unitMeasures for duplicates,
	 * but this class never stores it there.
	 */
	protected String aspectId = null;
 
	/**
	 * Stays null when the column 8 reference is empty or cannot be read; doSource then adds
	 * nothing.
	 */
	protected QNameValue   source = null;

	/**
	 * Each check runs only while doit is still true, so at most one of these errors is logged and
	 * a failed instruction builds nothing. Failures are logged, never thrown.
	 */
	@Override
	public void executePh3(GenerationContext context) {
		try {
			// The name falls back to 'VOID' so that later log lines still have a label.
			instruction = context.instructionPoint.getContentAsString();
		} catch (SheetPointAccessException e) {
			context.tb.getLogger().warn("Internal error, cannot obtain instruction name. Instruction name assigned to VOID");
			instruction = "VOID";
		}
		
		ExcelSheetPoint cursor = null;
		boolean doit = true;
 
		try {// must exist
			cursor = context.instructionPoint.clone().right(1);
			aspectId = cursor.getContentAsString();
		} catch (SheetPointException anything) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read parameter at:" + cursor.toString());
			}
			// do not add anything
			doit = false;
		}
	
		if (doit && context.exlb == null) {// must exist inside a generic linkbase
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Can only exist inside a generic linkbase. Make sure the instruction is inside a BOGENLINK - EOGENLINK blobk. " + context.instructionPoint.toString());
			}
			doit = false;
		}
		
		if (doit && !(context.exlb instanceof GenericLinkbase)) {// must exist inside a generic linkbase
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": The extended link container is not a generic linkbase. Make sure the instruction is inside a BOGENLINK - EOGENLINK blobk. " + context.instructionPoint.toString());
			}
			doit = false;
		}
		
		if (doit && aspectId == null) {// aspect identifier is mandatory
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": MUST contain a value on parameter 1 that will be used as aspect identifier. " + context.instructionPoint.toString());
			}
			doit = false;
		}
	
		// An identifier already present in context.unitMeasures rejects this instruction.
		if (doit && aspectId != null && context.unitMeasures.get(aspectId) != null) {// aspect identifier must be unique
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Duplicate aspect identifier within the same extended link. Change the first parameter to something not used or put this resource in a different file. " + context.instructionPoint.toString());
			}
			doit = false;
		}
		
		if (doit) {// source
			cursor = context.instructionPoint.clone().right(8);
			try {// source
				// Column 8 holds a reference to another cell, where the QName is resolved without
				// replacement; a missing or bad reference leaves source null instead of failing.
				ExcelSheetPoint cursor2 = new ExcelSheetPoint(cursor.getContentAsString(), context.wb);
				source = XMLTools.qnameValue(context.tb.getQNameAtPoint(context, cursor2, false));
			} catch (SheetPointAccessException e) {
				source = null;
			} catch (InvalidSheetPointException e) {
				source = null;
			}
		}

		if (doit) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint + " " + instruction + ": " + (aspectId == null ? "" : aspectId));
			}
			// Called last, after aspectId and source are set, so the hook can use both.
			executeResource(context);
		}
	}
	
	/**
	 * Creates the resource once the common parameters have been validated.
	 * @param context
	 */
	protected abstract void executeResource(GenerationContext context);
	
	/**
	 * Adds the source attribute to the fragment when a source was given.
	 * @param resource
	 */
	protected void doSource(XMLFragment resource) {
		// The attribute name is the local part of XBRLFormula.source.
		if (source != null) {
			resource.addAttribute(XBRLFormula.source.getLocalPart(), source);
		}
	}
}
