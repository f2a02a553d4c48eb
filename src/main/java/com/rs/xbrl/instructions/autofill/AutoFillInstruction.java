package com.rs.xbrl.instructions.autofill;

import com.ihr.xbrl.om.autofill.AutoFill;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericResource;

import org.apache.logging.log4j.Level;

/**
 * Creates an auto-fill resource whose selector expression is read from the cell three columns
 * right of the instruction.
 */
public class AutoFillInstruction extends GenericResource {
	@Override
	protected void executeResource(GenerationContext context) {
	    boolean valid = true;
		// Get the selector expression
        String expression = null ;
		try {
            // Reads the expression three cells to the right of the instruction
			expression = context.instructionPoint.clone().right(3).getContentAsString();
		}
		catch (SheetPointAccessException spae) {
            // Without an expression nothing is generated, and the schema location is left
            // unchanged.
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read expression at "  + context.instructionPoint.clone().right(3) + " error is " + spae.getMessage());
            valid = false;
		}

        // The schema location is registered only when the resource is actually created.
        if (valid) {
    		// Generate the auto fill
	        // Adds schema to schema location
            TaxonomyBuilder.addToSchemaLocation("http://www.reportingstandard.com/2014/RSAutoFill", "http://www.reportingstandard.com/2014/RSAutoFill.xsd", context) ;
    		AutoFill autoFill = new AutoFill(context.exlb, false) ;
    	    // Add in linkbase
    	    doResource(context, autoFill);
    	    // Init the auto fill
    		autoFill.setExpression(expression);
    		
    		// Done
    		addToLinkbase(context, autoFill);
        }
	}
}
