/*
 * Builds a general-measures unit filter resource from the instruction row by overriding FLFilter's
 * executeFilter hook. It reads an XPath test from the cell two columns right of the instruction.
 * When that cell is non-blank, it registers the unit-filter schema, creates the resource, applies
 * the stored id through doResource, sets the test attribute and attaches the resource to the
 * current linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLGeneralMeasuresFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class GeneralMeasuresFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		// Cloning leaves the shared instruction point where it is, so later log messages still
		// name the instruction cell.
		final ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean ok = true;		
		String test = null;
		try {
			test = point.getContentAsString();
			// A whitespace-only cell counts as missing and takes the same logging path as an
			// unreadable cell.
			if (test.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", point);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read XPath expression at " + point
								+ " error is " + e.getMessage());
			ok = false;
		}
		// On a missing or unreadable expression the error is only logged and no resource is
		// produced.
		if (ok) {
			// The schema location is registered only when a resource is actually generated.
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/unit",
					"http://www.xbrl.org/2008/unit-filter.xsd", context);
			final XBRLResource ag = new XBRLResource(context.exlb, XBRLGeneralMeasuresFilter.resourceName, false);
			doResource(context, ag);
			ag.addAttribute("test", test);
			addToLinkbase(context, ag);
		}
	}

}
