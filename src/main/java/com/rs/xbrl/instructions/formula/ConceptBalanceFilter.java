/*
 * Creates a concept balance filter whose balance attribute comes from the cell two columns right
 * of the instruction. The text must be none, debit or credit in any case and is written in lower
 * case. Only then is the concept filter schema registered and the resource built, set up by
 * doResource, given its attribute and added to the linkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLConceptBalanceFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConceptBalanceFilter extends FLFilter {

	public ConceptBalanceFilter() {
	}

	@Override
	protected void executeFilter(final GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean valid = true;
		String balance = null;
		try {
			balance = point.getContentAsString();
		}
		catch (SheetPointException ex) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read balance type (none, debit or credit) at " + point + " error is " +  ex.getMessage());
			valid = false;
		}
		// This check runs even after a read failure: balance is then null, equalsIgnoreCase is
		// false for all three words, so a second error about the value is logged as well.
		StringValue bal = null;
		// Example: a cell holding "Debit" matches here and is written as "debit".
		if ("none".equalsIgnoreCase(balance)) bal = new StringValue("none");
		else if ("debit".equalsIgnoreCase(balance)) bal = new StringValue("debit");
		else if ("credit".equalsIgnoreCase(balance)) bal = new StringValue("credit");
		if (bal == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": invalid value for the filter type. Valid values are 'none' written with its four letters or 'debit' or 'credit'.");
			}
			valid = false;
		}
		if (valid) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/concept", "http://www.xbrl.org/2008/concept-filter.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb, XBRLConceptBalanceFilter.resourceName, false);
			doResource(context, resource);
			// bal is non-null here, because a null bal has already cleared valid.
			resource.addAttribute(new QName("balance"), bal.asString());
			addToLinkbase(context, resource);
		}
	}
}
