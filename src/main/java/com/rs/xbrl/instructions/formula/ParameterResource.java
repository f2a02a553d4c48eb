/*
 * Turns one instruction row into a variable parameter resource in the linkbase. executeResource
 * reads cells to the right of the instruction cell: the parameter name two columns over, then,
 * after skipping one column, the select expression, the required flag and the as type in the next
 * three. Only the name is mandatory. If the name cannot be read, the error is logged and nothing
 * is emitted. A blank or unreadable optional cell just leaves its attribute out.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLVariableParameter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class ParameterResource extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context)
	{
		// Cloned so that moving p never shifts context.instructionPoint, which the error messages
		// still quote.
		ExcelSheetPoint p = context.instructionPoint.clone().right(2);

		QName parameterName = null;

		boolean valid = true;
		try
		{
			parameterName = context.tb.getQNameAtPoint(context, p, false);
		}
		catch (SheetPointException e1)
		{
			// Flag that the name is invalid
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": Cannot read parameter name at " + p
								+ " error is " + e1.getMessage());
			}
			valid = false;
		}
		
		// Skips one column, so after the name at +2 the select expression is read at +4, the
		// required flag at +5 and the as type at +6.
		p.right().right();
		
		String select = null;

		try
		{
			select = p.getContentAsString();	
			// Blank text is turned into an exception so the catch below maps it to null, the same
			// as an unreadable cell.
			if(select.trim().length()==0)
				throw new SheetPointAccessException("there is no value", p);
		}
		catch (SheetPointException e1)
		{
			select = null;
		}

		p.right();
		String required = null;

		try
		{
			required = p.getContentAsString();
			if(required.trim().length()==0)
				throw new SheetPointAccessException("there is no value", p);
		}
		catch (SheetPointException e1)
		{
			required = null;
		}

		
		p.right();
		QName as = null;     

		try
		{
			as = context.tb.getQNameAtPoint(context, p, false);
		}
		catch (SheetPointException e1)
		{
			as = null;
		}
		
		// The optional cells are read even when the name failed, but their values are only used
		// inside this branch.
		if (valid) {
			
			TaxonomyBuilder.addToSchemaLocation(
					"http://xbrl.org/2008/variable",
					"http://www.xbrl.org/2008/variable.xsd", context);

			XBRLResource parameter = new XBRLResource(context.exlb,
					XBRLVariableParameter.resourceName, false);

			// Common resource setup from the superclass is applied before the parameter-specific
			// attributes are added.
			doResource(context, parameter);
			
			parameter.addAttribute(XBRLVariableParameter.name.getLocalPart(),
					parameterName);
			
			if(select!=null) {
				parameter.addAttribute(XBRLVariableParameter.select,
						select);				
			}
			
			if(required!=null) {
				parameter.addAttribute(XBRLVariableParameter.required,
						required);
			}
			
			if(as!=null) {
				parameter.addAttribute(XBRLVariableParameter.as.getLocalPart(),
						as);				
			}
	
			addToLinkbase(context, parameter);
		}
	}	
}
