/*
 * Generates a table breakdown resource from one instruction row of the workbook and adds it to the
 * extended link being built. executeResource registers the table schema location, then reads an
 * optional parentChildOrder and an optional attribute reference from cells right of the
 * instruction; empty or unreadable cells leave the defaults in place. generateBreakdown creates
 * the resource, lets the inherited doResource fill in the common parts, applies the order and
 * extra attributes, and passes it to addToLinkbase.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.table.HasParentChildAttribute;
import com.ihr.xbrl.om.table.HasParentChildAttribute.ParentChildEnum;
import com.ihr.xbrl.om.table.definition.XBRLBreakdown;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.CollectionArray;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericResource;

import java.util.HashSet;

import org.apache.logging.log4j.Level;

public class TableBreakdown extends GenericResource {
	
	@Override
	protected void executeResource(GenerationContext context) {
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2014/table", "http://www.xbrl.org/2014/table.xsd", context);
		boolean ok = true;
		ParentChildEnum parentChildOrder = ParentChildEnum.PARENT_FIRST;
		XBRLAttribute[] attributes = null;
		
		// parentChildOrder sits two columns to the right of the instruction cell, and the
		// attribute reference in the column after it.
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		
		// read parentChildOrder attribute
		try {
			String po = point.getContentAsString().trim();
			if (!po.isEmpty()) {
				// Unrecognised text parses to UNDEFINED; it is logged as a warning and replaced by
				// PARENT_FIRST, so a bad value never stops the breakdown from being generated.
				parentChildOrder = ParentChildEnum.parse(po);
				if (parentChildOrder == ParentChildEnum.UNDEFINED) {
					// set value to default and issue a warning
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
						context.tb.getLogger().log(Level.WARN, instruction + ": Unrecognized value for parentChildOrder attribute at:"+point.toString()+". Recognized values are either 'parent-first' or 'children-first'. 'parent-first' is the default value when no value is provided. Provided value is '"+po+"'");
					}
					parentChildOrder = ParentChildEnum.PARENT_FIRST;
				}
			}
		} catch (SheetPointAccessException e) {
			// keep the default value, no message - not a problem
		}
		
		// read additional attributes
		ExcelSheetPoint nextPoint = point.clone().right();
		try {
			String attributesStr = nextPoint.getContentAsString().trim();
			if (!attributesStr.isEmpty()) {
				// The cell holds a textual reference to another location in the same workbook
				// rather than the attributes themselves, and readAttributes reads them from that
				// location.
				ExcelSheetPoint p = new ExcelSheetPoint(attributesStr, context.wb);
				attributes = context.tb.readAttributes(p, context, false, null);
			}
		} catch (SheetPointException e) {
			// keep the default value, no message - not a problem
		}
		
		if (ok) {
			// perform the instruction
			generateBreakdown(context, getResourceId(), instruction, parentChildOrder, attributes);
		}
	}

	private void generateBreakdown(GenerationContext context, String id, String instruction, ParentChildEnum parentChildOrder, XBRLAttribute[] attributes) {
		XBRLResource breakdown = new XBRLResource(context.exlb, XBRLBreakdown.resourceName, false);
		doResource(context, breakdown);
		
		// Only a non-default order is written: "children-first" adds the attribute, while empty,
		// unrecognised or "parent-first" input leaves it out, since parent-first applies when no
		// value is given.
		if (parentChildOrder != null && parentChildOrder != ParentChildEnum.UNDEFINED && parentChildOrder != ParentChildEnum.PARENT_FIRST) {
			breakdown.addAttribute(HasParentChildAttribute.parentChilOrder, parentChildOrder.toString());
		}
		if (attributes != null) {
			breakdown.setAttributes(new HashSet<>(CollectionArray.asCollection(attributes)));
		}
		
		addToLinkbase(context, breakdown);
	}
}
