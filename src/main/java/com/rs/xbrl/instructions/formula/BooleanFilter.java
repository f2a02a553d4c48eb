/*
 * Turns one workbook instruction row into a boolean filter resource. The cell two columns right of
 * the instruction names the kind. A valid kind registers the boolean filter schema location,
 * creates the resource, sets it up through doResource and inserts it through addToLinkbase. An
 * unreadable or unknown kind is logged at ERROR and adds nothing.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLAndFilter;
import com.ihr.xbrl.om.formula.filters.XBRLOrFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class BooleanFilter extends FLFilter {
	public BooleanFilter() {
	}

	@Override
	protected void executeFilter(final GenerationContext context) {
		// Moves a copy, so the instruction point itself is not shifted.
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean valid = true;
		QName name = null;
		try {
			String txt = point.getContentAsString();
			// Matching ignores case, so "AND" or "Or" are accepted; anything else, such as "xor",
			// clears valid.
			if ("and".equalsIgnoreCase(txt)) name = XBRLAndFilter.resourceName;
			else if ("or".equalsIgnoreCase(txt)) name = XBRLOrFilter.resourceName;
			else {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Unknown filter type (AND or OR) at " + point + " value is " + txt);
				valid = false;
			}
		}
		catch (SheetPointException ex) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read filter type (AND or OR) at " + point + " error is " +  ex.getMessage());
			valid = false;
		}
		// name is non-null here, because valid stays true only when one of the two matches set it.
		if (valid) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/boolean", "http://www.xbrl.org/2008/boolean-filter.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb, name, false);
			doResource(context, resource);
			addToLinkbase(context, resource);
		}
	}


}
