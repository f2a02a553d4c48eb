/*
 * Creates a table-breakdown arc between the inherited relFrom and relTo endpoints, carrying the
 * mandatory axis attribute plus whatever addOrder supplies. The axis comes from the cell five
 * columns right of the instruction; an unreadable or unrecognised value logs an error and nothing
 * is built. The arcrole type is looked up in the DTS only after the table schema location has been
 * registered, and a missing arcrole type or a validation failure while making the relationship is
 * logged instead of thrown.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.table.Axis;
import com.ihr.xbrl.om.table.XBRLTableProcessor;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericRelationshipWithOrder;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class TableBreakdownArc extends GenericRelationshipWithOrder {
	
	@Override
	protected void executeArcWithOrder(GenerationContext context) {
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2014/table", "http://www.xbrl.org/2014/table.xsd", context);
		boolean ok = true;
		ExcelSheetPoint point = null;
		Axis axis = null;
		// read the axis value - mandatory
		try {
			point = context.instructionPoint.clone().right(5);
			// Axis.getValueFromString returns null for text it does not recognise, which is
			// handled the same way as a cell that cannot be read.
			axis = Axis.getValueFromString(point.getContentAsString().trim());
			if (axis == null) {
				// problem
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read axis at " + (point == null ? "(null)" : point) + " Axis value is not set");
				}
				ok = false;
			}
		} catch (SheetPointAccessException e) {
			// problem
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read axis at " + (point == null ? "(null)" : point) + " error is " + e.getMessage());
			}
			ok = false;
		}
		if (ok) {
			// read success - execute
			QName qn = XBRLTableProcessor.tableBreakdownArc_REC_2014_03_18;
			XBRLArcroleType at = null;
			// get arcrole Type
			try {
				// getArcroleType returns a list; when it is empty, get(0) throws
				// IndexOutOfBoundsException, which is mapped to null so both cases take the single
				// error path below.
				at = (XBRLArcroleType) context.dts.getArcroleType("http://xbrl.org/arcrole/2014/table-breakdown").get(0);
			} catch (IndexOutOfBoundsException e) {
				at = null;
			}
			if (at == null) {
				// arcrole type not found - issue error and end
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot find arcrole Type " + "http://xbrl.org/arcrole/2014/table-breakdown" + " in the DTS. Please, make sure a reference to the the schema " + "http://www.xbrl.org/2014/table.xsd" + " is referenced in the DTS.");
				}
				return;
			}
			// The array starts with only the axis attribute; the result of addOrder is reassigned
			// because that returned array is the one passed to make.
			XBRLAttribute[] attributes = new XBRLAttribute[1];
			// build attributes
			attributes[0] = new XBRLAttribute(new QName("axis"), axis.toString());
			try {
				attributes = addOrder(context, attributes);
				XBRLRelationship.make(context.exlb, qn, relFrom, relTo, at, attributes, true);
			} catch (XBRLValidationException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Validation error while creating the relationship. The error is " + e.getMessage());
				}
			}
		}
	}

}
