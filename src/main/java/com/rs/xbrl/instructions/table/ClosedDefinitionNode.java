package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.table.HasParentChildAttribute;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;

import org.apache.logging.log4j.Level;

/**
 * Reads parentChildOrder from offset 3, then hands over to the subclass. Subclasses must create
 * their resource through doClosedDefinitionNode so that the value is written.
 */
public abstract class ClosedDefinitionNode extends DefinitionNode {
	/**
	 * PARENT_FIRST is kept when the cell is blank or unreadable.
	 */
	HasParentChildAttribute.ParentChildEnum parentChild = HasParentChildAttribute.ParentChildEnum.PARENT_FIRST;
	

	@Override
	protected void executeDefinitionNodeResource(GenerationContext context) {
		ExcelSheetPoint sheetPoint =null;

		sheetPoint = context.instructionPoint.clone();
		
		// first element is resource, second is tagSelector and third is parentChilOrder
		sheetPoint.right(3);
		
		// get parentChilOrder value
		try {
			String s = sheetPoint.getContentAsString().trim();
			// A blank cell leaves the default untouched and logs nothing.
			if (!(s.isEmpty() == true)) {
				parentChild = HasParentChildAttribute.ParentChildEnum.parse(s);
				if (parentChild == HasParentChildAttribute.ParentChildEnum.UNDEFINED) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
						context.tb.getLogger().log(Level.WARN,
								instruction + ": Unrecognized value for parentChildOrder attribute at:"
										+ sheetPoint.toString()
										+ ". Recognized values are either 'parent-first' or 'children-first'. 'parent-first' is the default value when no value is provided. Provided value is '"
										+ s + "'");
					}
					// Unrecognized text falls back to the default after the warning, so UNDEFINED
					// never reaches doClosedDefinitionNode.
					parentChild = HasParentChildAttribute.ParentChildEnum.PARENT_FIRST;
				}
			}
		} catch (SheetPointAccessException e) {
			// Not provided, use the default that is parent first.
		}
		
		// Now let the subclass read its own properties
		executeClosedDefinitionNode(context);
		
	}
	
	/** This method is required to be implemented by all classes that extend the class ClosedDefinitionNode.
	 * While this method is called, the parentChildOrder parameter is already read.
	 * @param context
	 */
	protected abstract void executeClosedDefinitionNode(GenerationContext context);
	
	/** Classes that extend ClosedDefinitionNode should use this method to create the resource. 
	 * 
	 * @param context
	 * @param resource
	 */
	protected void doClosedDefinitionNode(GenerationContext context, XBRLResource resource) {
		// Call super class so that the xlink attributes are created and rest of the fields processed
		doDefinitionNode(context, resource);
		
		// create parentChilOrder if different than default
		if (parentChild != HasParentChildAttribute.ParentChildEnum.PARENT_FIRST) {
			// Only non-default orders are written. PARENT_FIRST produces no attribute.
			resource.addAttribute(HasParentChildAttribute.parentChilOrder, parentChild.toString());
		}
	}


}
