/*
 * Emits a period instant duration filter that carries a variable QName and a boundary of start or
 * end. The boundary comes from the cell two columns right of the instruction. The variable name is
 * reached indirectly: the cell three columns right holds the address of another cell, and that
 * cell holds the variable QName. Each stage runs only if the earlier ones succeeded, and any
 * failure is logged and suppresses the filter.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLPeriodInstantDurationFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;

import org.apache.logging.log4j.Level;

public class PeriodInstantDurationFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
				
		ExcelSheetPoint p = context.instructionPoint.clone().right(2);
		boolean valid = true;
	
		String type = null;
		QNameValue variable = null;
		
		try
		{
			type = p.getContentAsString();
			if (type.trim().length() == 0) {	
				throw new SheetPointAccessException("Cell is blank", p);
			}							
		}
		catch (SheetPointException e1)
		{
			// Flag that the expression is invalid
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": Cannot read period instant duration filter type at "
								+ p + " error is "
								+ e1.getMessage());
			}
			valid = false;
		}
		
		if(valid) {
			// Normalises case so the boundary attribute is always lower case; for example, a cell
			// holding "END" writes "end". Anything else, such as "middle", is rejected with a
			// message listing the two accepted values.
			if ("start".equalsIgnoreCase(type)) {
				type="start";
			} else if ("end".equalsIgnoreCase(type)) {
				type="end";
			}
			else {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb
							.getLogger()
							.log(
									Level.ERROR,
									context.instructionPoint
											+ " "
											+ instruction
											+ ": unrecognized filter type "
											+ type
											+ " recognized filter types are start or end.");
				}
				valid = false;
			}
		}
		
		if(valid) {
			// A fresh clone at +3 rather than a move of p, so this read does not depend on where p
			// was left.
			ExcelSheetPoint vp = context.instructionPoint.clone().right(3);
			
			try
			{
				// The cell holds the address of the cell containing the variable name
				ExcelSheetPoint varp = new ExcelSheetPoint(vp.getContentAsString(), context.wb);		
				QName varName = context.tb.getQNameAtPoint(context,varp,false);
				
				variable = XMLTools.qnameValue(varName);
			}
			catch(SheetPointAccessException e) {
				// Flag that the name is invalid
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(
							Level.ERROR,
							context.instructionPoint + " " + instruction
									+ ": cannot read variable name at " + vp
									+ " error is " + e.getMessage());
				}
				valid = false;
			}
			catch (InvalidSheetPointException e)
			{
				// Flag that the name is invalid
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(
							Level.ERROR,
							context.instructionPoint + " " + instruction
									+ ": cannot read variable name at " + vp
									+ " error is " + e.getMessage());
				}
				valid = false;
			}
		}
		
		if(valid) {
			
			TaxonomyBuilder.addToSchemaLocation(
					"http://xbrl.org/2008/filter/period",
					"http://www.xbrl.org/2008/period-filter.xsd",
					context);
	
			XBRLResource periodFilter = new XBRLResource(context.exlb,
					XBRLPeriodInstantDurationFilter.resourceName, false);
	
			doResource(context, periodFilter);
			
			// The variable is written as a QName value and the boundary as plain text.
			periodFilter.addAttribute("variable", variable);
			
			periodFilter.addAttribute("boundary", type);
			
			addToLinkbase(context, periodFilter);
		}
	}
}
