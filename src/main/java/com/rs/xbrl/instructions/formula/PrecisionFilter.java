/*
 * Emits a value precision filter whose minimum attribute is taken verbatim from the cell two
 * columns right of the instruction. A blank or unreadable cell is logged as an error and nothing
 * is built. Otherwise the value filter schema, not the period one, is registered, and the resource
 * is set up by doResource, given its minimum and added to the linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLValuePrecisionFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class PrecisionFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		
		ExcelSheetPoint p = context.instructionPoint.clone().right(2);
		boolean valid = true;
	
		String minimum = null;
		
		try
		{
			minimum = p.getContentAsString();
			// The text is not parsed as a number here; whatever non-blank content the cell holds
			// becomes the minimum.
			if(minimum.trim().length()==0)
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
					"http://xbrl.org/2008/filter/value",
					"http://www.xbrl.org/2008/value-filter.xsd",
					context);
	
			XBRLResource precisionFilter = new XBRLResource(context.exlb,
					XBRLValuePrecisionFilter.resourceName, false);
	
			doResource(context, precisionFilter);
	
			precisionFilter.addAttribute("minimum", minimum);
	
			addToLinkbase(context, precisionFilter);
		}
	}
}
