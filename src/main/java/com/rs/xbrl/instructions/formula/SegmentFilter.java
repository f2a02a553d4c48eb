/*
 * Adds a segment filter resource to the linkbase after registering the segment-scenario filter
 * schema location. The optional test attribute comes from the cell two columns right of the
 * instruction cell. A missing, unreadable or blank test still produces the resource, just without
 * the attribute.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLSegmentFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

public class SegmentFilter extends FLFilter {
	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint pt=context.instructionPoint.clone().right(2);

		boolean success=true;
		String tst=null;
		
		try {
			tst=pt.getContentAsString();
			// Turning whitespace-only text into an exception routes it to the catch below, which
			// nulls tst so the attribute is skipped.
			if (tst.trim().length()==0)
				throw new SheetPointAccessException("there is no value",pt);
		} catch (SheetPointException e) {
			// the test attribute is optional
			tst=null;
		}

		if (success){
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/segment-scenario", "http://www.xbrl.org/2008/segment-scenario-filter.xsd", context);
			XBRLResource xr=new XBRLResource(context.exlb,XBRLSegmentFilter.resourceName,false);
			doResource(context, xr);
			if (tst!=null)
				xr.addAttribute("test", tst);
			addToLinkbase(context, xr);
		}
	}
}
