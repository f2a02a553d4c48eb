/*
 * Adds a single measure filter resource whose measure child holds either a fixed QName or a QName
 * expression. The cell two columns right of the instruction cell carries a 'qname' or 'xpath'
 * keyword read by readQnE, which also reads the operand in the cell after it. The parsed operand
 * is stored in measureElement and turned into the inner node by generateNode. A read error is
 * logged at ERROR, and no resource is added.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLSingleMeasureFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class SingleMeasureFilter extends FLFilter {
	/**
	 * Overwritten on each execution; it carries the operand from the read step to generateNode.
	 */
	private QNameOrExpression measureElement;
	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint pt=context.instructionPoint.clone().right(2);

		boolean success=true;
		
		try {
			measureElement=QNameOrExpression.readQnE(pt, context);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,context.instructionPoint+" "+instruction+": "+e.getMessage());
			success=false;
		}
		
		if (success){
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/unit", "http://www.xbrl.org/2008/unit-filter.xsd", context);
			XBRLResource xr=new XBRLResource(context.exlb,XBRLSingleMeasureFilter.resourceName,false);
			doResource(context, xr);
			// The measure element is attached to the resource first, and the qname or
			// qnameExpression node then goes inside it.
			XMLFragment measure=new XMLFragment(context.dts,new QName("http://xbrl.org/2008/filter/unit","measure","cf"));
			xr.addChild(measure);
			measure.addChild(generateNode(measureElement,context));
			
			addToLinkbase(context, xr);
		}
	}

	private XMLFragment generateNode(QNameOrExpression qorx,GenerationContext context) {
		XMLFragment res=null;
		// Only the QName and XPath types produce a node; any other type leaves res null.
		if (qorx.getType()==QNameOrExpression.Type.QName){
			res=new XMLFragment(context.dts,new QName("http://xbrl.org/2008/filter/unit","qname","cf"));
			res.setValue(XMLTools.qnameValue(qorx.getQName()));
		}else if (qorx.getType()==QNameOrExpression.Type.XPath){
			res=new XMLFragment(context.dts,new QName("http://xbrl.org/2008/filter/unit","qnameExpression","cf"));
			res.setValue(new StringValue(qorx.getExpression()));
		}
		return res;
	}
}
