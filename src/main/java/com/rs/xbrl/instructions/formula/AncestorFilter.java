/*
 * Emits an ancestor filter resource in the tuple-filter namespace: executeFilter reads a QName or
 * XPath expression from the cell two columns right of the instruction, registers the tuple-filter
 * schema location, builds the resource through the inherited doResource and addToLinkbase steps,
 * and nests a cf:ancestor element holding a cf:qname or cf:qnameExpression child produced by
 * generateNode.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLAncestorFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class AncestorFilter extends FLFilter {

	/**
	 * Overwritten on every execution with the value read from the sheet.
	 */
	private QNameOrExpression ancestorElement;

	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint startPoint = context.instructionPoint.clone().right(2);
		boolean doRun = true;
		try {
			this.ancestorElement = QNameOrExpression.readQnE(startPoint, context);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + this.instruction + ": " + e.getMessage());
			}
			// A value that cannot be read leaves the linkbase untouched; only the error is logged.
			doRun = false;
		}
		if (doRun) {

			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/tuple", "http://www.xbrl.org/2008/tuple-filter.xsd", context);

			XBRLResource resource = new XBRLResource(context.exlb, XBRLAncestorFilter.resourceName, false);
			this.doResource(context, resource);
			XMLFragment qnameFragment = new XMLFragment(context.dts);
			qnameFragment.setNodeName(new QName("http://xbrl.org/2008/filter/tuple", "ancestor", "cf"));
			resource.addChild(qnameFragment);
			qnameFragment.addChild(generateNode(ancestorElement,context));
			addToLinkbase(context, resource);
		}
	}

	/**
	 * Chooses the child element from the value's type: a QName becomes cf:qname, an XPath
	 * expression becomes cf:qnameExpression holding the expression text.
	 */
	private XMLFragment generateNode(QNameOrExpression qe, GenerationContext context) {
		if (qe.getType() == QNameOrExpression.Type.QName) {
			XMLFragment frag = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/tuple", "qname", "cf"));
			frag.setValue(XMLTools.qnameValue(qe.getQName()));
			return frag;
		} else if (qe.getType() == QNameOrExpression.Type.XPath) {
			XMLFragment frag = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/tuple", "qnameExpression", "cf"));
			frag.setValue(new StringValue(qe.getExpression()));
			return frag;
		} else {
			return null;
		}
	}

}
