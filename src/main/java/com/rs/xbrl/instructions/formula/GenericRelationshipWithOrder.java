/*
 * Extends generic relationships with an order parameter. executeArc reads a number from the cell
 * four columns right of the instruction into order and, only if it parses, calls
 * executeArcWithOrder. Subclasses pass their arc attributes through addOrder, which appends an
 * order attribute unless order is 1.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

import net.sf.saxon.value.DoubleValue;

import org.apache.logging.log4j.Level;

public abstract class GenericRelationshipWithOrder extends GenericRelationship {

	/**
	 * 1 is treated as the default, so addOrder leaves it out of the arc.
	 */
	protected double order = 1d;

	@Override
	public void executeArc(GenerationContext context) {
		ExcelSheetPoint point = null;
		boolean ok = true;
		try {
			point = context.instructionPoint.clone().right(4);
			// An unparsable or missing number is logged and skips the arc entirely rather than
			// falling back to the default.
			order = point.getContentAsDouble();
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger()
						.log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read parameter at:"
								+ point.toString() + " the relationship order value");
			ok = false;
		} catch (NullPointerException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger()
						.log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read parameter at:"
								+ point.toString() + " the relationship order value");
			ok = false;
		}
		if(ok){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE,
						context.instructionPoint + " " + instruction + ": Order=" + order);
			executeArcWithOrder(context);			
		}
	}

	protected abstract void executeArcWithOrder(GenerationContext context);

	protected XBRLAttribute[] addOrder(GenerationContext context, XBRLAttribute[] attribs) {
		// With order 1 the input array is returned as is, even when it is null.
		if (order == 1d)
			return attribs;
		else {
			// Example: two attributes with order 2.5 give a three-slot array holding both
			// attributes followed by order=2.5; a null input gives a single slot holding only
			// order.
			final int passedLength = attribs == null ? 1 : attribs.length + 1;
			final XBRLAttribute[] finalAttribs = new XBRLAttribute[passedLength];
			for (int i = 0; i < passedLength - 1; i++) {
				finalAttribs[i] = attribs[i];
			}
			finalAttribs[passedLength - 1] = new XBRLAttribute(new QName("order"), new DoubleValue(order));
			return finalAttribs;
		}
	}

}
