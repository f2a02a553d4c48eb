/*
 * Turns one instruction row into a variable-set-filter arc in the current extended linkbase.
 * executeArc first reads a boolean complement flag from the sheet, then looks up the
 * variable-set-filter arcrole type in the DTS. Only when both succeed does it register the
 * variable schema location and create the relationship between the inherited relFrom and relTo,
 * carrying a complement attribute. Each failure is logged at ERROR and ends the method without
 * throwing.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public class VariableSetFilterArc extends FLArc
{

	@Override
	protected void executeArc(final GenerationContext ctx)
	{
		int iError = 0;
		
		ExcelSheetPoint p = null;
		boolean complement = false;
		
		//Read other parameter
		try 
		{
			// Cloning leaves ctx.instructionPoint where it is; the complement flag is read from
			// the cell four columns to the right of the instruction cell.
			p = ctx.instructionPoint.clone().right(4);
			complement = p.getContentAsBoolean();
		}
		catch (SheetPointException e) 
		{
			if (LogUtils.isEnabledFor(ctx.tb.getLogger(), org.apache.logging.log4j.Level.ERROR))
				ctx.tb.getLogger().log(org.apache.logging.log4j.Level.ERROR, ctx.instructionPoint + " " + instruction + ": Cannot read parameter at " + (p == null? "(null)": p) + " error is " + e.getMessage());
			// Marks a parse failure so no arc is built; if the clone or the move threw before p
			// was assigned, the log shows (null) for the cell.
			iError = 1;				
		}
		
		
		//No parsing error
		if (iError == 0)
		{
			QName qArc = new QName("http://xbrl.org/2008/variable", "variableSetFilterArc", "variable");
			
			XBRLArcroleType arcroleType = null;
			XBRLAttribute[] xbrlAttributes = new XBRLAttribute[1];
			
			/*Get The arcrole*/
			try
			{
				// Only the first arcrole type registered for this URI is used; an empty list
				// throws IndexOutOfBoundsException, which is folded into the null case below.
				arcroleType = (XBRLArcroleType) ctx.dts.getArcroleType("http://xbrl.org/arcrole/2008/variable-set-filter").get(0);
			}catch(IndexOutOfBoundsException ex)
			{
				arcroleType = null;
			}
			if(arcroleType == null)
			{
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), org.apache.logging.log4j.Level.ERROR))
					ctx.tb.getLogger().log(org.apache.logging.log4j.Level.ERROR, ctx.instructionPoint + " " + instruction + ": Cannot find arcrole Type " + "http://xbrl.org/arcrole/2008/variable-set-filter" + " in the DTS." + " Please, make sure a reference to the the schema " + "http://www.xbrl.org/2008/variable.xsd" + " is referenced in the DTS.");
				
				// Without the arcrole type, no schema location is added and no relationship is
				// made for this row.
				return;
			}
			
			// The arc gets exactly one extra attribute, complement, holding the boolean read from
			// the sheet.
			xbrlAttributes[0]  = new XBRLAttribute(new QName("complement"), BooleanValue.get(complement));
			
			try
			{
				// The variable schema location is registered before the relationship is made; a
				// validation error here is only logged, and the method returns normally with no
				// arc for this row.
				TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/variable", "http://www.xbrl.org/2008/variable.xsd", ctx);
				XBRLRelationship.make(ctx.exlb, qArc, relFrom, relTo, arcroleType, xbrlAttributes, true);
			}
			catch (XBRLValidationException e)
			{
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), org.apache.logging.log4j.Level.ERROR))
					ctx.tb.getLogger().log(org.apache.logging.log4j.Level.ERROR, ctx.instructionPoint + " " + instruction + ": Validation error while creating the relationship." + " The error is " + e.getMessage());
			} 
		}
	}

}
