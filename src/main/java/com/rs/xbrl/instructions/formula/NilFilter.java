/*
 * Emits a value nil filter: registers the value-filter schema, creates the element, passes it
 * through doResource and adds it to the linkbase, reading no cells beyond the instruction.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLValueNilFilter;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

public class NilFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/value", "http://www.xbrl.org/2008/value-filter.xsd", context);
		
		XBRLResource fil = new XBRLResource (context.exlb, XBRLValueNilFilter.resourceName, false);
		doResource(context, fil);
		
		addToLinkbase (context, fil);
	}
}
