/*
 * Reads a measure, given as a QName or an XPath expression, from the cell two columns right of the
 * instruction. It registers the measure in context.unitMeasures under aspectId, where unit aspects
 * resolve their measure ids. A read failure is logged and nothing is registered.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import org.apache.logging.log4j.Level;

/**
 * This class represents an operation creating a measure from a QName or from an
 * XPath expression.
 *
 */
public class UnitMeasureAspect extends FLUnitMeasures {

	protected void executeResource(final GenerationContext context) {
		final ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		QNameOrExpression qoe = null;
		boolean ok = true;

		try {
			qoe = QNameOrExpression.readQnE(point, context);
		} catch (final SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + e.getMessage());
			}
			ok = false;
		}

		if (ok) {
			context.unitMeasures.put(aspectId, qoe);
		}

	}
}
