/*
 * Reads an XPath test expression from the cell two columns right of the instruction cell. If that
 * cell is non-blank, it adds a variable precondition resource to the linkbase with the expression
 * as its test attribute. An unreadable or blank cell is logged at ERROR, and nothing is added.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLVariablePrecondition;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class PreconditionResource extends GenericResource{

	@Override
	protected void executeResource(GenerationContext context) {
		// Cloning leaves the instruction point unchanged while stepping two cells right to the
		// expression cell.
		ExcelSheetPoint pt=context.instructionPoint.clone().right(2);
		boolean success=true;
		String test=null;
		try {
			test=pt.getContentAsString();
			// Whitespace-only content is turned into an access exception so that it takes the same
			// logging path as an unreadable cell.
			if (test.trim().length()==0)
				throw new SheetPointAccessException("there is no value",pt);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,context.instructionPoint+" "+instruction+": Cannot read XPath expression at "+pt+" error is "+e.getMessage());
			success=false;
		}
		
		if (success){
			// The variable schema location is registered only when a resource is actually written.
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/variable", "http://www.xbrl.org/2008/variable.xsd", context);
			XBRLResource r=new XBRLResource(context.exlb,XBRLVariablePrecondition.resourceName,false);
			doResource(context, r);
			r.addAttribute("test", test);
			addToLinkbase(context, r);
		}
	}

}
