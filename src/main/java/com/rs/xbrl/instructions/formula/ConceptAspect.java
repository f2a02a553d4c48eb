/*
 * Builds a concept aspect rule from the cell two columns right of the instruction and stores it in
 * context.aspects under aspectId. QNameOrExpression.readQcE parses the cell, and generateNode
 * turns the result into either a formula:qname or a formula:qnameExpression child. doSource
 * completes the element before it is stored.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.ConceptAspectRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConceptAspect extends FLAspect {
	private QNameOrExpression conceptAspect;

	public ConceptAspect() {
	}

	@Override
	protected void executeResource(final GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean valid = true;
		try {
			// A read failure is logged at ERROR, and then nothing is stored in context.aspects for
			// this row.
			conceptAspect = QNameOrExpression.readQcE(point, context);
		} catch (SheetPointException ex) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": "
						+ ex.getMessage());
			valid = false;
		}
		if (valid) {
			XMLFragment elt = new XMLFragment(context.dts, ConceptAspectRule.resourceName);
			elt.addChild(generateNode(conceptAspect, context));
			doSource(elt);
			context.aspects.put(aspectId, elt);
		}
	}
	
	/**
	 * Maps a fixed QName to formula:qname, holding the name as a qname value, and an XPath to
	 * formula:qnameExpression, holding the expression text; any other type gives null.
	 */
	private XMLFragment generateNode(final QNameOrExpression qCE, final GenerationContext context) {
		if (qCE.getType() == QNameOrExpression.Type.QName) {
			XMLFragment elt = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/formula", "qname", "formula"));
			elt.setValue(XMLTools.qnameValue(qCE.getQName()));
			return elt;
		} else if (qCE.getType() == QNameOrExpression.Type.XPath) {
			XMLFragment elt = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/formula", "qnameExpression", "formula"));
			elt.setValue(new StringValue(qCE.getExpression()));
			return elt;
		}
		else return null;
	}


}
