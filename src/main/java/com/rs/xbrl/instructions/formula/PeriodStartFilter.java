/*
 * Emits a period start filter from a required date expression two columns right of the instruction
 * and an optional time expression in the next cell. If the date is blank or unreadable, the error
 * is logged and nothing is emitted. The time cell is still read, but only non-blank text becomes a
 * time attribute. A successful row registers the period filter schema and adds a resource set up
 * by doResource to the linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLPeriodStartFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class PeriodStartFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
												
		ExcelSheetPoint p = context.instructionPoint.clone().right(2);
		boolean valid = true;
	
		String date = null;
		String time = null;
		
		try
		{
			date = p.getContentAsString();
			if(date.trim().length()==0)
				throw new SheetPointAccessException("there is no value", p);					
			
		}
		catch (SheetPointException e)
		{
			// Flag that the expression is invalid
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": Cannot read XPath expression at " + p
								+ " error is " + e.getMessage());
			}
			valid = false;
		}
		
		try	
		{
			time = p.right().getContentAsString();
			// A whitespace-only time becomes null, the same outcome as an unreadable cell, so only
			// real text adds a time attribute.
			if(time.trim().length()==0)
				time=null;
		}
		catch(SheetPointException e){
			// Do nothing - time is optional
		}
		
		if(valid) {
			
			TaxonomyBuilder.addToSchemaLocation(
					"http://xbrl.org/2008/filter/period",
					"http://www.xbrl.org/2008/period-filter.xsd",
					context);
	
			XBRLResource periodFilter = new XBRLResource(context.exlb,
					XBRLPeriodStartFilter.resourceName, false);
	
			doResource(context, periodFilter);
			
			periodFilter.addAttribute("date", date);
			
			if(time!=null) {
				periodFilter.addAttribute("time", time);
			}

			addToLinkbase(context, periodFilter);
		}
	}
}
