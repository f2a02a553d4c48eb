/*
 * Builds a table-parameter arc in the extended link. It first adds the 2014 table schema to the
 * schema locations. It then reads a parameter name as a QName five cells right of the instruction
 * point and looks up the table-parameter arcrole type in the DTS. Finally it creates the
 * relationship from relFrom to relTo, carrying a name attribute plus whatever addOrder
 * contributes. A name that cannot be read, a missing arcrole type or a validation error is logged,
 * and no arc is made in any of these cases.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.table.XBRLTableProcessor;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericRelationshipWithOrder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;

import org.apache.logging.log4j.Level;

public class TableParameterArc extends GenericRelationshipWithOrder {

	@Override
	protected void executeArcWithOrder(GenerationContext context) {
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2014/table", "http://www.xbrl.org/2014/table.xsd",context);

		boolean validate = true;
		ExcelSheetPoint startRead = null;
		QNameValue name=null; 
		//read variable name and resolve the qname
		try {
			// Cloning keeps context.instructionPoint itself unmoved, so the log messages still
			// report the instruction cell rather than the name cell.
			startRead = context.instructionPoint.clone().right(5);
			name = XMLTools.qnameValue(context.tb.getQNameAtPoint(context,startRead,false));
		} catch (SheetPointAccessException e) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint+" " +instruction+": Cannot read variable name at " + (startRead==null?"(null)":startRead) + " error is " + e.getMessage());
			}
			validate=false;
		}

		if(validate){


			QName tableParameterArc =  XBRLTableProcessor.tableParameterArc_REC_2014_03_18;
			XBRLArcroleType arcRoleType=null;
			try{
				// Only the first matching arcrole type is used; an empty list throws
				// IndexOutOfBoundsException, which is mapped to null so it reaches the same error
				// as a null entry.
				arcRoleType = context.dts.getArcroleType("http://xbrl.org/arcrole/2014/table-parameter").get(0);
			}catch(IndexOutOfBoundsException e){
				arcRoleType=null;
			}
			if(arcRoleType==null){
				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
					context.tb.getLogger().log(Level.ERROR, (context.instructionPoint+" " +instruction+": Cannot find arcrole Type " + "http://xbrl.org/arcrole/2014/table-parameter" + " in the DTS. Please, make sure a reference to the the schema " + "http://www.xbrl.org/2014/table.xsd" + " is referenced in the DTS."));
				}
				return;
			}

			// The name attribute is unqualified and holds the QName read above; addOrder returns
			// the array actually passed to the arc.
			XBRLAttribute attributes[] = new XBRLAttribute[]{new XBRLAttribute(new QName("name"), name)};			

			try {
				attributes = addOrder(context, attributes);
				XBRLRelationship.make(context.exlb, tableParameterArc,relFrom,relTo,arcRoleType, attributes, true);
			} catch (XBRLValidationException e1) {
				// A validation error only logs here; nothing is added to the linkbase for this
				// instruction.
				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint+" " + instruction +": Validation error while creating the relationship. The error is " + e1.getMessage());
				}
			}
		}


	}
}
