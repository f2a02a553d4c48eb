/*
 * Reads a filter expression at offset 4 and a close flag from the cell just left of it, at offset
 * 3. It then registers the RSTable schema location and emits an RSTableOpenFilter resource
 * carrying both values. If either read fails, an error is logged and no resource or schema
 * location is added.
 */
package com.rs.xbrl.instructions.rstable;

import com.ihr.xbrl.om.rstable.RSTableOpenFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericResource;

import org.apache.logging.log4j.Level;

public class RSTableOpenFilterInstruction extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context) {
		int ok = 1;
		ExcelSheetPoint sheetPoint = null;
		
		String expression = null;
		// The default of true only matters when both reads succeed. If either read throws, ok is
		// cleared and the value is never used.
		boolean close = true;
		

		try {
			// The point is kept at the expression cell so that the later left() call reaches the
			// close-flag cell without a second clone.
			sheetPoint = context.instructionPoint.clone().right(4);
			
			// expression
			expression = sheetPoint.getContentAsString().trim();
			
			// close flag, in the cell left of the expression
			close = sheetPoint.left().getContentAsBoolean(false, true, true, true);

		} catch (SheetPointAccessException e) {
			// error reading one of the parameters
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
						+ ": Cannot read parameter at " + sheetPoint.toString() + " error is " + e.getMessage());
			}
			ok = 0;
		}
		
		// process
		if (ok != 0) {
			TaxonomyBuilder.addToSchemaLocation("http://www.reportingstandard.com/2017/RSTable",
					"http://www.reportingstandard.com/2017/RSTable.xsd", context);
			
			RSTableOpenFilter openFilter = new RSTableOpenFilter(context.exlb, false);
			doResource(context, openFilter);
			
			openFilter.setExpression(expression);
			openFilter.setClose(close);
			
			addToLinkbase(context, openFilter);
		}
	}

}
