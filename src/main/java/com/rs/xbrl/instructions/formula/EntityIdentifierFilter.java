/*
 * Turns an entity identifier filter instruction into an identifier filter resource in the current
 * linkbase. The test expression is read from the cell two to the right of the instruction. When
 * that cell is blank or unreadable, an error is logged and nothing is written. Otherwise the
 * entity filter schema is registered, the resource is passed through doResource, and it gets the
 * test attribute before addToLinkbase attaches it.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLIdentifierFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

/**
 * Implements code to process a entity identifier filter
 */
public class EntityIdentifierFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint cloned = context.instructionPoint.clone().right(2);

		boolean ok = true;

		StringValue value = null;
		try {
			String s = cloned.getContentAsString();
			// Blank text is thrown as an access error so it follows the same log-and-skip path as
			// a cell that cannot be read.
			if (s.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", cloned);

			value = new StringValue(s);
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
			XBRLResource resource = new XBRLResource(context.exlb, XBRLIdentifierFilter.resourceName, false);
			doResource(context, resource);

			resource.addAttribute(new QName("test"), value.asString());
			addToLinkbase(context, resource);
		}
	}

}
