/*
 * Creates a concept period type filter whose periodType attribute comes from the cell two columns
 * right of the instruction. The cell must hold instant or duration, in any case, and the value is
 * written in lower case. Any other value logs an error and adds no schema location or resource.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLConceptPeriodTypeFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConceptPeriodTypeFilter extends FLFilter {

	public ConceptPeriodTypeFilter() {
	}

	@Override
	protected void executeFilter(final GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean valid = true;
		String type = null;
		try {
			type = point.getContentAsString();
		}
		catch (SheetPointException ex) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read filter type (instant or duration) at " + point + " error is " +  ex.getMessage());
			valid = false;
		}
		// Also reached after a read failure: type is then null, neither comparison matches, and a
		// second error about the value follows the read error.
		StringValue typ = null;
		// Example: a cell holding "INSTANT" becomes "instant".
		if ("instant".equalsIgnoreCase(type)) typ = new StringValue("instant");
		else if ("duration".equalsIgnoreCase(type)) typ = new StringValue("duration");
		if (typ == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": invalid value for the filter type. Valid values are 'instant' or 'duration'.");
			}
			valid = false;
		}
		if (valid) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/concept", "http://www.xbrl.org/2008/concept-filter.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb, XBRLConceptPeriodTypeFilter.resourceName, false);
			doResource(context, resource);
			// typ is non-null here, because a null typ has already cleared valid.
			resource.addAttribute("periodType", typ.asString());
			addToLinkbase(context, resource);
		}
	}

}
