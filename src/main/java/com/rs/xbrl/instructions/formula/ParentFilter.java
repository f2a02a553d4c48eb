/*
 * Builds a tuple parent filter from the cell two columns right of the instruction.
 * QNameOrExpression.readQcE parses that cell into either a fixed QName or an XPath expression,
 * which executeFilter stores in parentElement. It then builds a filter resource whose cf:parent
 * child holds the node made by generateNode, and adds the resource to the linkbase. If the cell
 * cannot be read, the error is logged and no resource is created.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLParentFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ParentFilter extends FLFilter {

	/**
	 * Overwritten on every executeFilter call and read only within it, so it carries no state from
	 * one instruction to the next.
	 */
	private QNameOrExpression parentElement;
	
	@Override
	protected void executeFilter(GenerationContext context) {
		
		ExcelSheetPoint p = context.instructionPoint.clone().right(2);
		boolean valid = true;
	
		try
		{
			parentElement = QNameOrExpression.readQcE(p, context);
		}
		catch (SheetPointException e)
		{
			// Flag that the name is invalid
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": " + e.getMessage());
			}
			valid = false;
		}
		
		
		if(valid) {
			
			TaxonomyBuilder.addToSchemaLocation(
					"http://xbrl.org/2008/filter/tuple",
					"http://www.xbrl.org/2008/tuple-filter.xsd",
					context);		
	
			XBRLResource elementFilter = new XBRLResource(context.exlb,
					XBRLParentFilter.resourceName, false);
	
			doResource(context, elementFilter);
	
			XMLFragment parentF =new XMLFragment(context.dts, new QName(
					"http://xbrl.org/2008/filter/tuple","parent", "cf"));
			
			elementFilter.addChild(parentF);
			
			parentF.addChild(generateNode(parentElement, context));
		
			addToLinkbase(context, elementFilter);
		}
	}
	
	
	/**
	 * Maps the parsed value to its child element. A QName gives cf:qname holding a QName value. An
	 * XPath expression gives cf:qnameExpression holding the expression text as a string. Any other
	 * type yields null.
	 */
	private XMLFragment generateNode(QNameOrExpression query, GenerationContext context)
	{
		if (query.getType() == QNameOrExpression.Type.QName) {
			XMLFragment qnf = new XMLFragment(context.dts,
					new QName("http://xbrl.org/2008/filter/tuple","qname", "cf"));
			qnf.setValue(XMLTools.qnameValue(query.getQName()));
			return qnf;
		} 
		else if (query.getType() == QNameOrExpression.Type.XPath) {
			XMLFragment qnef = new XMLFragment(context.dts,
					new QName("http://xbrl.org/2008/filter/tuple",
							"qnameExpression", "cf"));
			qnef.setValue(new StringValue(query
					.getExpression()));
			return qnef;			
		}
		return null;
	}
}
