/*
 * Adds an arc to the generic extended link that an enclosing BOGENLINK block left in context.exlb.
 * executeArc reads the arcrole URI from the cell right of the instruction and an optional
 * expression reference further right, then checks that exlb is a GenericLinkbase. If all of that
 * succeeds, it passes both values to the inherited generateArc with GenericLinkbase.standard_arc,
 * using the fromId and toId it inherits.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

/**
 * This instruction can be used within the BOGENLINK - EOGENLINK instruction.
 * 			It adds an arc the currently selected generic linkbase and extended link.
 * @see Relationship
 */

public class GenArc extends Relationship {
	
	@Override
	protected void executeArc(GenerationContext context) {
		ExcelSheetPoint point = null;
		boolean ok = true;
		String relShipQName = null;
		ExcelSheetPoint paramExp = null;

		try {
			//Arcrole URI
			point = context.instructionPoint.clone().right(1);
			relShipQName = TaxonomyBuilderUtils.getURIatPoint(point, context.wb).toString();
			
			//Check that arcrole type is loaded
			if (!context.dts.isArcroleTypeUsed(relShipQName)) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN, context.instructionPoint.toString() + " " + instruction + ": Arcrole URI:" + relShipQName +
							" is not loaded in the DTS. Make sure it is defined in a schema that is part of the DTS before loading this file or an error might be raised during XBRL validation phase." );
			}
			
			
			//Expression
			point.right().right().right();
			try {
				point.right();
				// The cell holds a reference to another cell, not the expression itself; if it
				// cannot be read, paramExp stays null and ok is unaffected, so the expression is
				// optional.
				paramExp = new ExcelSheetPoint(point.getContentAsString(), context.wb);
			} catch (SheetPointException e) {
				paramExp = null;
			}
			
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR , context.instructionPoint.toString() + " " + instruction + ": Cannot read parameter at:" + point.toString());
			ok = false;
		}
		
		// A null exlb also fails this test, so outside any block both this and the next check log
		// an error.
		if (!(context.exlb instanceof GenericLinkbase)) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR , context.instructionPoint.toString() + " " + instruction + ": the instruction is NOT inside a BOGENLINK - EOGENLINK instruction block.");
			ok = false;
		}

		
		if (context.exlb== null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR , context.instructionPoint.toString() + " " + instruction + ": the instruction is NOT inside a BOGENLINK - EOGENLINK instruction block.");
			ok = false;
		}
		
		
		if (ok) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.TRACE)) context.tb.getLogger().log(Level.TRACE , context.instructionPoint.toString() + " " + instruction + " From:" + fromId + 
					" -> To:" + toId);
			
			// Reached only when every parameter was read and the block checks passed.
			generateArc(context, relShipQName, paramExp, GenericLinkbase.standard_arc);	
		}
	}
	
	@Override
	protected String getLinkbaseErrorMessage() {
		// Same text that executeArc logs when exlb is not a generic link.
		return "the instruction is NOT inside a BOGENLINK - EOGENLINK instruction block";
	}
	
	@Override
	protected Class<? extends XBRLExtendedLink> getLinkbaseClass() {
		// Same type that executeArc requires context.exlb to be.
		return GenericLinkbase.class;
	}
}
