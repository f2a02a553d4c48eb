/*
 * Reads five parameter cells to the right of the instruction cell: action at offset 2, event at 3,
 * expression at 4, source at 5 and target at 6. The event list is normalized by fixEvent. When
 * every cell is read, the RSTable schema location is registered and an RSTableAction resource is
 * built, passed through doResource, given the five values and added to the linkbase. If any cell
 * cannot be read, an error is logged and nothing is added to the DTS or the linkbase.
 */
package com.rs.xbrl.instructions.rstable;

import com.ihr.xbrl.om.rstable.RSTableAction;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericResource;

import java.util.StringTokenizer;

import org.apache.logging.log4j.Level;

public class RSTableActionInstruction extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context) {
		// Cleared by the catch block, so a single unreadable cell cancels the whole resource
		// rather than emitting one with null fields.
		int ok = 1;
		ExcelSheetPoint sheetPoint = null;
		
		
		String expression = null;
		String action = null;
		String event = null;
		String source = null;
		String target = null;
		

		try {
			sheetPoint = context.instructionPoint.clone();
			// first element is resource, second is action
			sheetPoint.right(2);
			action = sheetPoint.getContentAsString().trim();
			
			// Each read starts from a fresh clone of the instruction cell, so the offsets are
			// absolute rather than cumulative. Because sheetPoint is reassigned before each read,
			// the error message names the cell that failed.
			sheetPoint = context.instructionPoint.clone().right(3);
			event = sheetPoint.getContentAsString().trim();
			// For example "click, change;blur" becomes "click change blur".
			event = fixEvent(event);

			sheetPoint = context.instructionPoint.clone().right(4);
			expression = sheetPoint.getContentAsString().trim();
			
			sheetPoint = context.instructionPoint.clone().right(5);
			source = sheetPoint.getContentAsString().trim();

			sheetPoint = context.instructionPoint.clone().right(6);
			target = sheetPoint.getContentAsString().trim();

			

		} catch (SheetPointAccessException e) {
			// error reading one of the parameters
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
						+ ": Cannot read parameter at " + sheetPoint.toString() + " error is " + e.getMessage());
			}
			ok = 0;
		}
		
		// process
		if (ok != 0) {
			// This runs only after all parameters were read, so a failing instruction leaves the
			// schema locations unchanged.
			TaxonomyBuilder.addToSchemaLocation("http://www.reportingstandard.com/2017/RSTable",
					"http://www.reportingstandard.com/2017/RSTable.xsd", context);
			
			RSTableAction rsAction = new RSTableAction(context.exlb, false);
			doResource(context, rsAction);
			
			rsAction.setAction(action);
			rsAction.setEvent(event);
			rsAction.setExpression(expression);
			rsAction.setSource(source);
			rsAction.setTarget(target);
			
			addToLinkbase(context, rsAction);
		}
	}
	
	/** Normalizes an event list separated by blanks, tabs, commas or semicolons into a single-space separated list. */
	private String fixEvent(String event) {
		StringBuilder sb = new StringBuilder();
		
		// Runs of delimiters produce no empty tokens, so ",,a ;b" gives "a b". An empty cell or
		// one holding only delimiters gives "".
		StringTokenizer st = new StringTokenizer(event, " \t,;");
		while (st.hasMoreTokens()) {
		    String token = st.nextToken();
		    if (sb.length()>0) {
		    	sb.append(' ');
		    }
		    sb.append(token);
		}
		
		return sb.toString();
	}

}
