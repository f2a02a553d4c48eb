/*
 * Turns an equality definition instruction into a variable equality definition resource in the
 * current linkbase. The test XPath is read from the cell two to the right of the instruction. When
 * that cell is blank or unreadable, an error is logged and nothing is written. Otherwise the
 * variable schema is registered, doResource is applied and the untrimmed test text is set as the
 * test attribute.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLVariableEqualityDefinition;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * Implement the code to process an equality definition
 */
public class EqualityDefinitionResource extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context) {
		ExcelSheetPoint currentPoint = context.instructionPoint.clone().right(2);

		boolean ok = true;

		String test = null;
		try {
			test = currentPoint.getContentAsString();
			if (test.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", currentPoint);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read XPath expression at " + currentPoint + " error is " + e.getMessage());
			ok = false;
		}

		if (ok) {
			// The schema is registered only after the test was read, so a failed row adds no
			// schema location.
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/variable", //
					"http://www.xbrl.org/2008/variable.xsd", //
					context);
			XBRLResource resource = new XBRLResource(context.exlb, XBRLVariableEqualityDefinition.resourceName, false);
			doResource(context, resource);
			resource.addAttribute(new QName("test"), test);
			addToLinkbase(context, resource);
		}
	}
}
