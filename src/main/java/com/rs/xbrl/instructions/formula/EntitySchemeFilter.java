/*
 * Turns an entity scheme filter instruction into a specific scheme filter resource in the current
 * linkbase. The scheme is read from the cell two to the right of the instruction. When that cell
 * is blank or unreadable, an error is logged and no resource is made. Otherwise the entity filter
 * schema is registered, doResource is applied and the scheme attribute is set before the resource
 * is attached.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLSpecificSchemeFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * Implements code to process an entity scheme filter
 */
public class EntitySchemeFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint cloned = context.instructionPoint.clone().right(2);

		boolean ok = true;

		String scheme = null;
		try {
			scheme = cloned.getContentAsString();
			// The text is trimmed only for this check, so the scheme attribute keeps the cell text
			// unchanged, including surrounding spaces.
			if (scheme.trim().length()==0)
				throw new SheetPointAccessException("there is no value", cloned);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read XPath expression at " + cloned + " error is " + e.getMessage());
			ok = false;
		}

		if (ok) {
			TaxonomyBuilder.addToSchemaLocation(//
					"http://xbrl.org/2008/filter/entity", //
					"http://www.xbrl.org/2008/entity-filter.xsd", //
					context);
			XBRLResource resource = new XBRLResource(context.exlb, XBRLSpecificSchemeFilter.resourceName, false);
			doResource(context, resource);

			resource.addAttribute(new QName("scheme"), scheme);
			addToLinkbase(context, resource);
		}
	}

}
