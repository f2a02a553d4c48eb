/*
 * Reads a regular expression from the cell two columns right of the instruction cell. If it is
 * non-blank, the entity filter schema location is registered and a regexp identifier filter
 * resource with that pattern attribute is added to the linkbase. Otherwise the error is logged at
 * ERROR and nothing is added.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLRegExpIdentifierFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class RegexpEntityIdentifierFilter extends FLFilter {
	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint pt=context.instructionPoint.clone().right(2);
		String pattern=null;
		boolean success=false;
		try {
			pattern=pt.getContentAsString();
			
			if (pattern.trim().length()==0)
				throw new SheetPointAccessException("there is no value",pt);
			
			// success is set only after the blank check passes, so an exception from either the
			// read or the check leaves it false.
			success=true;
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,context.instructionPoint+" "+instruction+": Cannot read regular expression at "+pt+" error is "+e.getMessage());
		}
		
		if (success){
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/entity", "http://www.xbrl.org/2008/entity-filter.xsd", context);
			XBRLResource r=new XBRLResource(context.exlb,XBRLRegExpIdentifierFilter.resourceName,false);
			doResource(context, r);
			r.addAttribute("pattern", pattern);
			addToLinkbase(context, r);
		}
	}
}
