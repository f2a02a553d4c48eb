/*
 * Creates a general filter resource after registering the general filter schema; its test
 * attribute is the XPath expression at offset 2 of the instruction row. A blank or unreadable
 * expression is logged and no resource is added.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLGeneralFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class GeneralFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint point;
		boolean success = true;
		point = context.instructionPoint.clone().right(2);
		String test = null;
		try {
			test = point.getContentAsString();
			if (test.trim().length() == 0) {
				throw new SheetPointAccessException("there is no value", point);
			}

		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": Cannot read XPath expression at " + point
								+ " error is " + e.getMessage());
			}
			success = false;
		}
		if (success) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/general",
					"http://www.xbrl.org/2008/general-filter.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb,
					XBRLGeneralFilter.resourceName, false);
			doResource(context, resource);
			// doResource has already run; the test expression is the only filter-specific
			// attribute set before the resource goes into the linkbase.
			resource.addAttribute("test", test);
			addToLinkbase(context, resource);

		}

	}

}
