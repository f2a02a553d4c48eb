package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.table.definition.XBRLDefinitionNode;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericResource;

/**
 * Base for table definition nodes. It references the table schema, reads tagSelector at offset 2,
 * and then calls the subclass hook.
 */
public abstract class DefinitionNode extends GenericResource {
	/**
	 * null when the cell is unreadable and empty when the cell is blank. Either way no attribute
	 * is written.
	 */
	private String tagSelector = null;

	@Override
	protected void executeResource(GenerationContext context) {
		// make sure table schema is included in the DTS
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2014/table",    
				 "http://www.xbrl.org/2014/table.xsd", context);
		
		ExcelSheetPoint sheetPoint =null;

		sheetPoint = context.instructionPoint.clone();
		
		// first element is resource, second tagSelector
		sheetPoint.right(2);
		
		try {
			tagSelector = sheetPoint.getContentAsString().trim();
		} catch (SheetPointAccessException e) {
			// Not provided

		}
		
		// now let the subclass read its own properties
		executeDefinitionNodeResource(context);
	}
	
	/**
	 * Called after tagSelector has been read. Implementations must build their resource through
	 * doDefinitionNode.
	 */
	protected abstract void executeDefinitionNodeResource(GenerationContext context);

	/** Classes that extend DefinitionNode should use this method to create the resource. 
	 * 
	 * @param context
	 * @param resource
	 */
	protected void doDefinitionNode(GenerationContext context, XBRLResource resource) {
		// Call super class to add the required attribute to make it an xlink resource
		doResource(context, resource);

		// add tag selector if defined
		if (tagSelector!=null && !tagSelector.isEmpty()) {
			// The attribute is written only for a non-blank selector.
			resource.addAttribute(XBRLDefinitionNode.tagSelector, tagSelector);
		}
	}
}
