/*
 * Builds a sibling filter resource whose variable attribute names another variable, registering
 * the tuple filter schema location first. The cell two columns right of the instruction cell holds
 * a sheet point address. The QName read at that address becomes a Saxon QNameValue. Failure of
 * either step is logged at ERROR and leaves the linkbase unchanged.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLSiblingFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import net.sf.saxon.value.QNameValue;

import org.apache.logging.log4j.Level;

public class SiblingFilter extends FLFilter {
	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint pt=context.instructionPoint.clone().right(2);

		QNameValue q=null;
		
		boolean success=true;
		
		try {
			// The text is an address in context.wb, not the variable name; the name is read from
			// the addressed cell.
			ExcelSheetPoint varPt=new ExcelSheetPoint(pt.getContentAsString(),context.wb);
			q=XMLTools.qnameValue(context.tb.getQNameAtPoint(context, varPt,false));
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,context.instructionPoint+" "+instruction+": cannot read variable name at "+pt+" error is "+e.getMessage());
			success=false;
		} catch (InvalidSheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,context.instructionPoint+" "+instruction+": cannot read variable name at "+pt+" error is "+e.getMessage());
			success=false;
		}
		
		if (success){
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/tuple", "http://www.xbrl.org/2008/tuple-filter.xsd", context);
			XBRLResource xr=new XBRLResource(context.exlb,XBRLSiblingFilter.resourceName,false);
			doResource(context, xr);
			// Both catch paths clear success, so this line runs only after q was assigned.
			xr.addAttribute("variable", q);
			addToLinkbase(context, xr);
		}
	}
}
