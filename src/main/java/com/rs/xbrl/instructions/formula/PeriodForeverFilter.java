/*
 * Emits a period forever filter that takes no values from the sheet, so it has no error path: it
 * registers the period filter schema, builds the resource, applies doResource and adds it to the
 * linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLPeriodForeverFilter;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

public class PeriodForeverFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		
		TaxonomyBuilder.addToSchemaLocation(
				"http://xbrl.org/2008/filter/period",
				"http://www.xbrl.org/2008/period-filter.xsd",
				context);

		XBRLResource periodFilter = new XBRLResource(context.exlb,
				XBRLPeriodForeverFilter.resourceName, false);

		doResource(context, periodFilter);
	
		addToLinkbase(context, periodFilter);	
	}
}
