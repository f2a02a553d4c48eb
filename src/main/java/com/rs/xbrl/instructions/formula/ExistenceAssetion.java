/*
 * Builds an existence assertion resource from three consecutive cells after the instruction: the
 * aspect model (two to the right), an optional test expression (three to the right) and the
 * implicit filtering flag (four to the right). A blank or unreadable aspect model, or an
 * unreadable flag, logs an error and no resource is written. A missing test only leaves out the
 * test attribute. When the required reads succeed, the existence assertion schema is registered,
 * doResource is applied, and the attributes are set before the resource goes to the linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.assertions.XBRLExistenceAssertion;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLFormula;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

/**
 * Implements the existence assertion
 */
public class ExistenceAssetion extends FLAssertion {

	@Override
	protected void executeAssertion(GenerationContext context) {
		ExcelSheetPoint currentPoint = context.instructionPoint.clone().right(2);

		boolean ok = true;

		StringValue aspectModel = null;

		try {
			String s = currentPoint.getContentAsString();
			if (s.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", currentPoint);
			aspectModel = new StringValue(s);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read aspect model at " + currentPoint + " error is " + e.getMessage());
			ok = false;
		}

		// currentPoint is moved in place, so each later read depends on the earlier right() calls.
		currentPoint.right();

		StringValue test = null;
		try {
			String s = currentPoint.getContentAsString();
			if (s.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", currentPoint);
			test = new StringValue(s);
		} catch (SheetPointException e) {
			// A blank or unreadable test is not an error; the assertion is written without a test
			// attribute.
			test = null;
		}

		currentPoint.right();

		BooleanValue implicitFiltering = null;
		try {
			boolean b = currentPoint.getContentAsBoolean(true, true);
			implicitFiltering = BooleanValue.get(b);

		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read aspect model at " + currentPoint + " error is " + e.getMessage());
			ok = false;
		}

		// All three reads are attempted even after a failure, so one row can log several errors.
		if (ok) {
			TaxonomyBuilder.addToSchemaLocation(//
					"http://xbrl.org/2008/assertion/existence", //
					"http://www.xbrl.org/2008/existence-assertion.xsd", //
					context);
			XBRLResource resource = new XBRLResource(context.exlb, XBRLExistenceAssertion.resourceName, false);
			doResource(context, resource);

			resource.addAttribute(XBRLFormula.aspectModel, aspectModel.asString());
			resource.addAttribute(XBRLFormula.implicitFiltering.getLocalPart(), implicitFiltering);
			if (test != null) {
				resource.addAttribute(new QName("test"), test.asString());
			}

			addToLinkbase(context, resource);

		}
	}

}
