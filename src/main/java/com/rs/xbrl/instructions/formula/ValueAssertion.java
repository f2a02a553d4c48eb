/*
 * Builds a value assertion resource from three cells in a row: the aspect model, the test XPath
 * expression and the implicit filtering flag. Each cell is read even after an earlier one fails,
 * so every problem in the row is logged in one pass. Any failure stops the resource from being
 * created. On success the value-assertion schema location is registered, and the resource goes
 * through doResource and is added to the linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.assertions.XBRLValueAssertion;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLFormula;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

/**
 * This operation builds a value assertion.
 *
 */
public class ValueAssertion extends FLAssertion {

	protected void executeAssertion(final GenerationContext context) {
		final ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean ok = true;
		String aspectModel = null;
		try {
			aspectModel = point.getContentAsString();
			// Whitespace-only text counts as missing; the exception thrown here is caught just
			// below and marks the row invalid.
			if (aspectModel.trim().length() == 0) {
				throw new SheetPointAccessException("there is no value", point);
			}
		} catch (final SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read aspect model at " + point + " error is " + e.getMessage());
			}
			ok = false;
		}

		// The same point object is moved on, so the next two cells are read at offsets three and
		// four from the instruction.
		point.right();
		String xpath = null;
		try {
			xpath = point.getContentAsString();
			if (xpath.trim().length() == 0) {
				throw new SheetPointAccessException("there is no value", point);
			}
		} catch (final SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read XPath expression at " + point + " error is " + e.getMessage());
			}
			ok = false;
		}

		point.right();
		BooleanValue implicitFiltering = null;
		try {
			implicitFiltering = BooleanValue.get(point.getContentAsBoolean(true, true));
		} catch (final SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read aspect model at " + point + " error is " + e.getMessage());
			}
			ok = false;
		}

		if (ok) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/assertion/value", "http://www.xbrl.org/2008/value-assertion.xsd", context);
			final XBRLResource resource = new XBRLResource(context.exlb, XBRLValueAssertion.resourceName, false);
			doResource(context, resource);
			// Only the local part of each formula QName is used as the attribute name.
			resource.addAttribute(XBRLFormula.aspectModel.getLocalPart(), aspectModel);
			resource.addAttribute(XBRLFormula.implicitFiltering.getLocalPart(), implicitFiltering);
			resource.addAttribute("test", xpath);
			addToLinkbase(context, resource);
		}

	}

}
