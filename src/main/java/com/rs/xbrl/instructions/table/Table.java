package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.table.HasParentChildAttribute;
import com.ihr.xbrl.om.table.definition.XBRLTable;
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

/**
 * Builds the table resource. parentChildOrder is at offset 2. Offset 3 holds the address of a
 * block of table attributes, not the attributes themselves.
 */
public class Table extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context) {
		// make sure table schema is included in the DTS
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2014/table",    
				 "http://www.xbrl.org/2014/table.xsd", context);
		
		// Nothing in this method clears ok, so the table is always generated even when cells
		// cannot be read.
		int ok = 1;
		
		HasParentChildAttribute.ParentChildEnum pce =HasParentChildAttribute.ParentChildEnum.PARENT_FIRST;

		XBRLAttribute[] attributes = null;
		ExcelSheetPoint sheetPoint =null;

		sheetPoint = context.instructionPoint.clone();
		
		// first element is resource, second is parentChilOrder and third is table Attributes
		sheetPoint.right(2);
		
		// get parentChilOrder value
		try {
			String s = sheetPoint.getContentAsString().trim();
			if (!(s.isEmpty() == true)) {
				// Blank text keeps PARENT_FIRST. Unrecognized text is warned about and reset to
				// PARENT_FIRST.
				pce = HasParentChildAttribute.ParentChildEnum.parse(s);
				if (pce == HasParentChildAttribute.ParentChildEnum.UNDEFINED) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
						context.tb.getLogger().log(Level.WARN,
								instruction + ": Unrecognized value for parentChildOrder attribute at:"
										+ sheetPoint.toString()
										+ ". Recognized values are either 'parent-first' or 'children-first'. 'parent-first' is the default value when no value is provided. Provided value is '"
										+ s + "'");
					}
					pce = HasParentChildAttribute.ParentChildEnum.PARENT_FIRST;
				}
			}
		} catch (SheetPointAccessException e) {
			// Not provided, use the default that is parent first.
		}
		
		// now get the table attributes if any
		sheetPoint.right(); // move to the point were the attributes name should be
		// The broader SheetPointException is caught here, so an address that cannot be parsed is
		// treated like an absent one: no attributes.
		try {
			String s = sheetPoint.getContentAsString().trim();
			if (!(s.isEmpty() == true)) {
				// parse the point where the attributes are
				ExcelSheetPoint sp = new ExcelSheetPoint(s, context.wb);
				attributes = context.tb.readAttributes(sp, context, false, null);
			}
		} catch (SheetPointException e) {
			// Not provided, no attributes
		}

		// process
		if (ok != 0) {
			// create the table resource
			generateTable(context, this.getResourceId(), instruction, pce, attributes);
		}
	}
	
	private void generateTable(GenerationContext context, String resourceId, String instructionName,
			HasParentChildAttribute.ParentChildEnum pce,
			XBRLAttribute[] attributes) {
		XBRLResource resource = new XBRLResource(context.exlb, XBRLTable.resourceName, false );
		
		doResource(context, resource);
		
		// PARENT_FIRST is the default and is not written. Only children-first style values produce
		// the attribute.
		if (pce != null && pce != HasParentChildAttribute.ParentChildEnum.UNDEFINED 
				&& pce != HasParentChildAttribute.ParentChildEnum.PARENT_FIRST) {
			resource.addAttribute(HasParentChildAttribute.parentChilOrder, pce.toString());
		}
		
		// table attributes if any
		if (attributes!=null) {
			// Going through a HashSet collapses attributes that compare equal and does not keep
			// their order.
			resource.setAttributes(new HashSet<XBRLAttribute>(CollectionArray.asCollection(
					attributes)));
		}
		
		addToLinkbase(context, resource);

	}

}
