/*
 * Emits a period end filter with a date expression from the cell two columns right of the
 * instruction and an optional time expression from the next cell. A missing or blank date is
 * logged and stops the filter from being emitted. The time cell is read either way, and any
 * problem with it is ignored. The period filter schema is registered before the resource is built
 * and added to the linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLPeriodEndFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class PeriodEndFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
				
		ExcelSheetPoint p = context.instructionPoint.clone().right(2);
		boolean valid = true;
	
		StringValue date = null;
		StringValue time = null;
		
		try
		{
			String contentAsString = p.getContentAsString();
			// Blank text is raised as an exception so it is reported through the same error path
			// as an unreadable cell.
			if(contentAsString.trim().length()==0)
				throw new SheetPointAccessException("there is no value", p);
			
			date = new StringValue(contentAsString);					
			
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
			// p moves to +3 here. A blank time becomes null, so the time attribute is left out.
			String contentAsString = p.right().getContentAsString();
			if(contentAsString.trim().length()==0) {
				time=null;
			}
			else {			
				time = new StringValue(contentAsString);
			}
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
					XBRLPeriodEndFilter.resourceName, false);
	
			doResource(context, periodFilter);
			
			// date is non-null here, because valid stays true only when the first try block
			// completed.
			periodFilter.addAttribute("date", date.asString());
			
			if(time!=null) {
				periodFilter.addAttribute("time", time.asString());
			}

			addToLinkbase(context, periodFilter);
		}
	}
}
