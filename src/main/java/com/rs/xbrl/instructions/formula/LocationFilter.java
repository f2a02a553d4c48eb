/*
 * Builds a location filter resource from two cells right of the id. The cell at offset 2 holds a
 * sheet address, and the variable QName is read from the cell at that address. The next cell holds
 * the location XPath. Both reads are attempted so every problem is logged. Only when both succeed
 * does it register the tuple-filter schema, create the resource, apply the id via doResource, set
 * the variable and location attributes and attach the resource to the current linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLLocationFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import net.sf.saxon.value.QNameValue;

import org.apache.logging.log4j.Level;

public class LocationFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		// Not final, because it is reassigned to the location cell further down.
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean ok = true;
		QNameValue varName = null;
		try {
			// The cell text is parsed as a sheet address in context.wb, so the variable name comes
			// from the cell it points to rather than from this cell.
			final ExcelSheetPoint varNameShtPt = new ExcelSheetPoint(point.getContentAsString(), context.wb);
			// getQNameAtPoint reads the QName at that address, and XMLTools turns it into the
			// QNameValue type the attribute takes.
			varName = XMLTools.qnameValue(context.tb.getQNameAtPoint(context, varNameShtPt, false));
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger()
						.log(Level.ERROR, context.instructionPoint + " " + instruction
								+ ": cannot read variable name at " + point + " error is " + e.getMessage());
			ok = false;
		} catch (InvalidSheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger()
						.log(Level.ERROR, context.instructionPoint + " " + instruction
								+ ": cannot read variable name at " + point + " error is " + e.getMessage());
			ok = false;
		}
		String location = null;
		// The location XPath is in the next cell (parameter 3). Runs even after a failed variable read,
		// so both problems are logged together.
		try {
			// Reassigning point to a clone one column right makes the error message below name the
			// location cell.
			point = point.clone().right();
			location = point.getContentAsString();
			// A whitespace-only location is treated as missing.
			if (location.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", point);			
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read XPath expression at " + point
								+ " error is " + e.getMessage());
			ok = false;
		}
		// ok survives only if both the variable name and the location were read.
		if (ok) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/tuple",
					"http://www.xbrl.org/2008/tuple-filter.xsd", context);
			final XBRLResource ag = new XBRLResource(context.exlb, XBRLLocationFilter.resourceName, false);
			doResource(context, ag);
			ag.addAttribute("variable", varName);
			ag.addAttribute("location", location);
			addToLinkbase(context, ag);
		}
	}
}
