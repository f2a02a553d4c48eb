/*
 * Creates a general variable resource from two cells right of the id: the select XPath at offset 2
 * and the bindAsSequence flag at offset 3. Both reads are attempted even when the first fails, so
 * a single run logs every bad cell. The resource is produced only if both reads succeed. It runs
 * as executeResource, after GenericResource.executePh3 has checked the id and the enclosing
 * linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLVariableGeneral;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class GeneralVariableResource extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context) {
		// The clone keeps context.instructionPoint unmoved, because this same point is shifted
		// again further down.
		final ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean ok = true;
		StringValue selectValue = null;
		try {
			final String content = point.getContentAsString();
			// A blank select expression is treated like an unreadable cell, so the resource is not
			// generated.
			if (content.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", point);
			selectValue = new StringValue(content);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read XPath expression at " + point
								+ " error is " + e.getMessage());
			ok = false;
		}
		// The second read runs even after a failed first read, so both problems appear in the log
		// together.
		BooleanValue bindValue = null;
		try {
			// Moves the same cloned point one more column to offset 3, which holds the boolean
			// bindAsSequence flag.
			point.right();
			final boolean asSequence = point.getContentAsBoolean();
			bindValue = BooleanValue.get(asSequence);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read XPath expression at " + point
								+ " error is " + e.getMessage());
			ok = false;
		}
		// ok survives only if both reads succeeded, so selectValue and bindValue are both set
		// below.
		if (ok) {
			// The variable schema is added to the schema locations before the resource is
			// attached.
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/variable", "http://www.xbrl.org/2008/variable.xsd",
					context);
			final XBRLResource ag = new XBRLResource(context.exlb, XBRLVariableGeneral.resourceName, false);
			doResource(context, ag);
			ag.addAttribute("select", selectValue.asString());
			ag.addAttribute("bindAsSequence", bindValue);
			addToLinkbase(context, ag);
		}
	}
}
