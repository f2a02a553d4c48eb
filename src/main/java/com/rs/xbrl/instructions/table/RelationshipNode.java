/*
 * Sits in the table definition-node chain after DefinitionNode, which reads tagSelector at offset
 * 2, and ClosedDefinitionNode, which reads parentChildOrder at offset 3. Here
 * executeClosedDefinitionNode fills the four protected fields and then hands control to the
 * subclass through executeRelationshipNode. The subclass writes its resource with
 * doRelationshipNode1, which emits relationshipSource and linkrole children, and
 * doRelationshipNode2, which emits formulaAxis and generations children. Each value becomes either
 * a plain table element or its matching ...Expression element, depending on whether it holds a
 * literal or an XPath.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.formula.FLQnameXpathTable;
import com.rs.xbrl.instructions.formula.NumberOrExpression;
import com.rs.xbrl.instructions.formula.QNameOrExpression;
import com.rs.xbrl.instructions.formula.StringOrExpression;

import java.util.Collection;

import javax.xml.namespace.QName;

import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.StringValue;

/**
 * Reads relationshipSource at offset 4. Then, by moving the same point, it reads linkrole 2 cells
 * further on, formulaAxis 2 more, and generations 2 more. Each value is optional and stays null
 * when it cannot be read.
 */
public abstract class RelationshipNode extends ClosedDefinitionNode {
	/**
	 * Parsed by FLQnameXpathTable and can hold several entries, each either a QName or an XPath
	 * expression.
	 */
	protected FLQnameXpathTable relationshipSource = null;
	protected StringOrExpression linkrole = null;
	protected StringOrExpression formulaAxis = null;
	protected NumberOrExpression generations = null;
	
	@Override
	protected void executeClosedDefinitionNode(GenerationContext context) {
		ExcelSheetPoint sheetPoint =null;
		
		sheetPoint = context.instructionPoint.clone();
		
		// first element is resource, second tagSelector, third parentChilOrder and fourth relationshipSource
		sheetPoint.right(4);
		try {
			relationshipSource = new FLQnameXpathTable(sheetPoint, context, true, true, false, true);
		} catch (SheetPointException e) {
			// Not provided
		}
		
		// read linkrole
		try {
			// right(2) moves the shared point before the clone is taken, and the move happens even
			// if the read then throws. So the offsets stay fixed: linkrole at 6, formulaAxis at 8
			// and generations at 10, whichever cells are empty.
			linkrole = StringOrExpression.read(sheetPoint.right(2).clone(), context);
		} catch (SheetPointException e) {
			// Not provided
		}
		
		// formula axis
		try {
			formulaAxis = StringOrExpression.read(sheetPoint.right(2).clone(), context);
		} catch (SheetPointException e) {
			// Not provided
		}
		
		// generations
		try {
			generations = NumberOrExpression.read(sheetPoint.right(2).clone(), context);
		} catch (SheetPointException e) {
			// Not provided
		}
		

		// now let the subclass read its own properties
		executeRelationshipNode(context);
	}
	
	protected abstract void executeRelationshipNode(GenerationContext context);
	
	/**
	 * Calls doClosedDefinitionNode, and through it doDefinitionNode and doResource, on the
	 * resource. doRelationshipNode2 makes no such call, so it depends on this method having run
	 * for the same resource.
	 */
	protected void doRelationshipNode1(GenerationContext context, XBRLResource resource) {
		// Call super class so that the xlink attributes are created and rest of the fields processed
		doClosedDefinitionNode(context, resource);
		if (relationshipSource != null) {
			Collection<QNameOrExpression> relationshipSources = relationshipSource.getValues();
			if (relationshipSources != null) {
				// Each entry adds one child element. Entries of any other type add nothing.
				for (QNameOrExpression a : relationshipSources) {
					XMLFragment xf = new XMLFragment(context.dts);
					if (a.getType() == QNameOrExpression.Type.QName) {
						xf.setNodeName(new QName("http://xbrl.org/2014/table", 
								"relationshipSource", "table"));
						// A QName literal is stored as a QName value, while the expression variant
						// at 373 is stored as plain string text.
						xf.setValue(XMLTools.qnameValue(a.getQName()));
						resource.addChild(xf);
						
					} else if (a.getType() == QNameOrExpression.Type.XPath) {
						xf.setNodeName(new QName("http://xbrl.org/2014/table", 
								"relationshipSourceExpression", "table"));
						xf.setValue(new StringValue(a.getExpression()));
						resource.addChild(xf);
					}
					
				}
			}
		}
		
		// linkrole if it is defined
		if (linkrole != null) {
			XMLFragment xf = new XMLFragment(context.dts);
			// A linkrole of any type other than String or XPath produces no child.
			if (linkrole.getType() == StringOrExpression.Type.String) {
				xf.setNodeName(new QName("http://xbrl.org/2014/table", 
						"linkrole", "table"));
				xf.setValue(new StringValue(linkrole.getString()));
				resource.addChild(xf);
				
			} else if (linkrole.getType() == StringOrExpression.Type.XPath) {
				xf.setNodeName(new QName("http://xbrl.org/2014/table", 
						"linkroleExpression", "table"));
				xf.setValue(new StringValue(linkrole.getExpression()));
				resource.addChild(xf);
			}
		}
	}
	
	protected void doRelationshipNode2(GenerationContext context, XBRLResource resource) {
		// formula axis
		if (formulaAxis != null) {
			XMLFragment xf = new XMLFragment(context.dts);
			if (formulaAxis.getType() == StringOrExpression.Type.String) {
				xf.setNodeName(new QName("http://xbrl.org/2014/table", 
						"formulaAxis", "table"));
				xf.setValue(new StringValue(formulaAxis.getString()));
				resource.addChild(xf);
				
			} else if (formulaAxis.getType() == StringOrExpression.Type.XPath) {
				xf.setNodeName(new QName("http://xbrl.org/2014/table", 
						"formulaAxisExpression", "table"));
				xf.setValue(new StringValue(formulaAxis.getExpression()));
				resource.addChild(xf);
			}
		}
		
		// generations
		if (generations != null) {
			XMLFragment xf = new XMLFragment(context.dts);
			if (generations.getType() == NumberOrExpression.Type.Number) {
				xf.setNodeName(new QName("http://xbrl.org/2014/table", 
						"generations", "table"));
				// The literal count is written as a double value, so 2 becomes the double 2.0.
				xf.setValue(new DoubleValue(generations.getNumber()));
				resource.addChild(xf);
				
			} else if (generations.getType() == NumberOrExpression.Type.XPath) {
				xf.setNodeName(new QName("http://xbrl.org/2014/table", 
						"generationsExpression", "table"));
				xf.setValue(new StringValue(generations.getExpression()));
				resource.addChild(xf);
			}
		}
	}
}
