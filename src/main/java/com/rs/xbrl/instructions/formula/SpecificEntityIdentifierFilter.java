/*
 * Reads an identifier value from the cell two columns right of the instruction cell and a scheme
 * from the cell next to it. When both are non-blank, it adds a specific identifier filter resource
 * carrying them as scheme and value attributes. Each read has its own try block, so a failure in
 * the first still lets the second run and be logged. Either failure prevents the resource.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLSpecificIdentifierFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class SpecificEntityIdentifierFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint pt=context.instructionPoint.clone().right(2);
		String value=null,scheme=null;
		boolean success=true;
		try {
			value=pt.getContentAsString();
			if (value.trim().length()==0)
				throw new SheetPointAccessException("there is no value",pt);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,context.instructionPoint+" "+instruction+": Cannot read XPath expression at "+pt+" error is "+e.getMessage());
			success=false;
		}
		try {
			// pt moves one more cell right, to three columns from the instruction cell. The
			// scheme's error message reports this moved point.
			pt=pt.right();
			scheme=pt.getContentAsString();
			if (scheme.trim().length()==0)
				throw new SheetPointAccessException("there is no value",pt);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,context.instructionPoint+" "+instruction+": Cannot read XPath expression at "+pt+" error is "+e.getMessage());
			success=false;
		}
		
		if (success){
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/entity", "http://www.xbrl.org/2008/entity-filter.xsd", context);
			XBRLResource r=new XBRLResource(context.exlb,XBRLSpecificIdentifierFilter.resourceName,false);
			doResource(context, r);
			r.addAttribute("scheme", scheme);
			r.addAttribute("value", value);
			addToLinkbase(context, r);
		}
	}
}
