/*
 * Emits a general period filter whose test attribute is the text of the cell two columns right of
 * the instruction. A blank or unreadable cell is logged as an error and no filter is built.
 * Otherwise the period filter schema is registered, and the resource is set up by doResource,
 * given the test and added to the linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLPeriodFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class PeriodFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		
		ExcelSheetPoint p = context.instructionPoint.clone().right(2);
		boolean valid = true;
	
		String test = null;
		
		try
		{
			test = p.getContentAsString();
			// Only whitespace counts as blank; any other text is passed through unchecked as the
			// test expression.
			if(test.trim().length()==0)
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
		
		if(valid) {
			
			TaxonomyBuilder.addToSchemaLocation(
					"http://xbrl.org/2008/filter/period",
					"http://www.xbrl.org/2008/period-filter.xsd",
					context);
	
			XBRLResource periodFilter = new XBRLResource(context.exlb,
					XBRLPeriodFilter.resourceName, false);
	
			doResource(context, periodFilter);
			
			periodFilter.addAttribute("test", test);
			
			addToLinkbase(context, periodFilter);
		}
	}
}
