/*
 * Creates a table-filter arc from relFrom to relTo carrying the complement attribute. The
 * complement flag is mandatory and is read as a boolean from the cell four columns right of the
 * instruction; an unreadable cell logs an error and stops. The arcrole type is then looked up in
 * the DTS, and a missing type or a validation failure while making the relationship is logged
 * rather than thrown. Unlike the other arcs here, it extends GenericRelationship and adds no order
 * attribute.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.table.XBRLTableProcessor;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericRelationship;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public class TableFilterArc extends GenericRelationship {
	
	@Override
	protected void executeArc(GenerationContext context) {
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2014/table", "http://www.xbrl.org/2014/table.xsd", context);
		boolean ok = true;
		ExcelSheetPoint point = null;
		boolean compl = false;
		// read the complement value - mandatory
		try {
			point = context.instructionPoint.clone().right(4);
			// If this read throws, compl keeps false, but it is never used because ok becomes
			// false and the arc is skipped.
			compl = point.getContentAsBoolean();
		} catch (SheetPointAccessException e) {
			// problem
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read the value of the complement attribute at " + (point == null ? "(null)" : point) + ". Expected a boolean value. Error is " + e.getMessage());
			}
			ok = false;
		}
		if (ok) {
			// read success - execute
			QName qn = XBRLTableProcessor.tableFilterArc_REC_2014_03_18;
			XBRLArcroleType at = null;
			// get arcrole Type
			try {
				// An empty lookup list makes get(0) throw IndexOutOfBoundsException, which becomes
				// null so the check below reports the missing arcrole type.
				at = (XBRLArcroleType) context.dts.getArcroleType("http://xbrl.org/arcrole/2014/table-filter").get(0);
			} catch (IndexOutOfBoundsException e) {
				at = null;
			}
			if (at == null) {
				// arcrole type not found - issue error and end
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot find arcrole Type " + "http://xbrl.org/arcrole/2014/table-filter" + " in the DTS. Please, make sure a reference to the the schema " + "http://www.xbrl.org/2014/table.xsd" + " is referenced in the DTS.");
				}
				return;
			}
			XBRLAttribute[] attributes = new XBRLAttribute[1];
			// The flag is wrapped as a Saxon BooleanValue, so the attribute holds a typed boolean
			// rather than the text of the cell.
			attributes[0] = new XBRLAttribute(new QName("complement"), BooleanValue.get(compl));
			try {
				XBRLRelationship.make(context.exlb, qn, relFrom, relTo, at, attributes, true);
			} catch (XBRLValidationException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Validation error while creating the relationship. The error is " + e.getMessage());
				}
			}
		}
	}
}
