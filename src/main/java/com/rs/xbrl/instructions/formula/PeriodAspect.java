/*
 * Builds a period aspect rule from an instruction row and stores it in context.aspects under
 * aspectId instead of writing it to the linkbase. The cell two columns right names the period
 * type, matched without regard to case. Forever needs nothing more, instant reads one value
 * expression from the next cell, and duration reads a start and an end expression from the next
 * two cells. An unknown type or a blank expression is logged and nothing is stored. The stored
 * rule is an element wrapping one child named after the period type.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.PeriodAspectRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class PeriodAspect extends FLAspect {

	@Override
	protected void executeResource(GenerationContext context)
	{				
		ExcelSheetPoint p = context.instructionPoint.clone().right(2);

		// Stays undefined only when the type cell fails, and then valid is false, so the switch
		// below only ever sees forever, instant or duration.
		PeriodAspectType pst = PeriodAspectType.undefined;

		StringValue start = null;
		StringValue end = null;
		StringValue instant = null;

		boolean valid = true;

		try
		{
			String type = p.getContentAsString();
			if ("forever".equalsIgnoreCase(type)) {
				pst = PeriodAspectType.forever;
			} else if ("duration".equalsIgnoreCase(type)) {
				pst = PeriodAspectType.duration;
				p.right();
				String s = p.getContentAsString();
				// For example, a duration row with a blank start throws here, and the end cell is
				// never read.
				if(s.trim().length()==0)
				{
					throw new SheetPointAccessException(
							"No value expression for period duration start",
							p);
				}
				start = new StringValue(s);
				p.right();
				s = p.getContentAsString();
				if(s.trim().length()==0)
				{
					throw new SheetPointAccessException(
							"No value expression for period duration end", p);
				}
				end = new StringValue(s);
			} else if ("instant".equalsIgnoreCase(type)) {
				pst = PeriodAspectType.instant;
				p.right();
				String s = p.getContentAsString();
				if(s.trim().length()==0)
				{
					throw new SheetPointAccessException("No value expression for period instant",
							p);
				}
				instant = new StringValue(s);
			} else {
				// An empty type cell also ends up here, since none of the three names matches an
				// empty string.
				throw new SheetPointAccessException("The value " + type
						+ " is an unrecognized type. "
						+ "Recognized types are forever, instant and duration.", p);
			}
		}
		catch (SheetPointException e1)
		{
			// Flag that the expression is invalid
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": " + e1.getMessage());
			}
			valid = false;
		}
		if(valid) {
			XMLFragment periodAspect = new XMLFragment(context.dts);
			periodAspect.setNodeName(PeriodAspectRule.resourceName);
	
			XMLFragment periodAspectNode = new XMLFragment(context.dts);
	
			switch (pst) {
			case forever:
				periodAspectNode.setNodeName(PeriodAspectRule.forever);
				break;
			case instant:
				periodAspectNode.setNodeName(PeriodAspectRule.instant);
				if (instant != null) {
					periodAspectNode.addAttribute(PeriodAspectRule.value, instant
							.asString());
				}
				break;
			case duration:
				periodAspectNode.setNodeName(PeriodAspectRule.duration);
				if (start != null) {
					periodAspectNode.addAttribute(PeriodAspectRule.start, start
							.asString());
				}
				if (end != null) {
					periodAspectNode.addAttribute(PeriodAspectRule.end, end.asString());
				}
				break;
			}
	
			periodAspect.addChild(periodAspectNode);
			
			doSource(periodAspect);		
			
			context.aspects.put(aspectId, periodAspect);
		}
	}
	
	/**
	 * The period types read from the type cell; undefined marks a type that has not been read
	 * successfully.
	 */
	enum PeriodAspectType {
		forever, instant, duration, undefined
	}
}
