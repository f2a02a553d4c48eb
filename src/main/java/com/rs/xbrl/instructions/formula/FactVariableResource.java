/*
 * Builds an XBRL fact variable resource from an instruction row and appends it to the current
 * extended link. Column 2 must hold the bindAsSequence boolean. Columns 3 to 5 may give a fallback
 * value, nils and matches, and each is added only when present and readable. The variable schema
 * location is registered before the resource is created.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLVariableFact;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class FactVariableResource extends GenericResource {

	/** 
	 * Defines a fact variable resource.
	 * 
	 * @param 2 bindAsSequence boolean (mandatory).
	 * @param 3 Fallback value expression (optional).
	 * @param 4 nils boolean (optional).
	 * @param 5 matches boolean (optional).
	 * 
	 */
	@Override
	protected void executeResource(GenerationContext context) {

		
		// Starts at column 2; the cursor then moves one column right per parameter, whether or not
		// the previous read succeeded, which keeps the fixed column layout.
		ExcelSheetPoint cursor = context.instructionPoint.clone().right(2);
		boolean doit = true;
		
		BooleanValue bindAsSequence = null;
		try {// must exist
			// Only a failure here blocks creation; the optional reads below still run.
			bindAsSequence = BooleanValue.get(cursor.getContentAsBoolean());
		} catch (SheetPointException anything) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read XPath expression at " + cursor + " error is " + anything.getMessage());
			}
			doit = false;
		}
		
		
		cursor.right();
		String value = null;
		StringValue fallBackValue = null;

		try {// optional
			value =  cursor.getContentAsString();
			// Blank or whitespace-only text is turned into an exception, so it takes the same omit
			// path as an unreadable cell.
			if (value == null || value.trim().length() == 0)  {
				throw new SheetPointAccessException("there is no value", cursor);
			}
			
			fallBackValue = new StringValue(value);
		} catch (SheetPointException anything) {
			fallBackValue = null;// do not add
		}

		BooleanValue  nils = null;
		BooleanValue  matches = null;
		cursor.right();
		try {// its optional
			 // An unreadable cell leaves nils null, so the attribute is left out rather than
			 // written as false.
			 nils =  BooleanValue.get(cursor.getContentAsBoolean(true, true));
		} catch (SheetPointException anything) {
			nils =  null;// do not add
		}
	
		cursor.right();
		try {// its optional
			matches =  BooleanValue.get(cursor.getContentAsBoolean(true, true));
		} catch (SheetPointException anything) {
			matches =  null;// do not add
		}

		if (doit) {
  			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/variable", "http://www.xbrl.org/2008/variable.xsd", context);
  			
			XBRLResource resource = new  XBRLResource(context.exlb, XBRLVariableFact.resourceName, false);

			// doResource gets the new resource before the fact-variable attributes are added, and
			// addToLinkbase comes only after all of them.
			doResource(context, resource);
			resource.addAttribute(XBRLVariableFact.bindAsSequence.getLocalPart(), bindAsSequence);
			
			if (fallBackValue != null) {
				// Written as plain text taken back from the StringValue.
				resource.addAttribute(XBRLVariableFact.fallbackValue, fallBackValue.asString());
			}
 
			if (nils != null) {
				resource.addAttribute(XBRLVariableFact.nils.getLocalPart(), nils);
			}
 
			if (matches != null) {
				resource.addAttribute(XBRLVariableFact.matches.getLocalPart(), matches);
			}
			
			addToLinkbase(context, resource);
		}
	}
	

}
