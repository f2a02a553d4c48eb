/*
 * Builds a unit aspect rule from named measures. The cells after the instruction hold
 * comma-separated measure ids for the numerator and the denominator, then an optional augment
 * flag. Each id is resolved through context.unitMeasures, which the measure instructions fill, so
 * those must run first. Numerators become multiplyBy children and denominators divideBy children,
 * in cell order. The rule is stored in context.aspects under aspectId.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.UnitAspectRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.StringTokenizer;
import java.util.Vector;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

/**
 * Creates a unit aspect.
 *
 */
public class UnitAspect extends FLAspect {

	protected void executeResource(final GenerationContext context) {
		// The point is a clone, moved right cell by cell through the numerator, denominator and
		// augment cells without disturbing the instruction point.
		final ExcelSheetPoint numPoint = context.instructionPoint.clone().right(2);
		boolean ok = true;

		final Vector<QNameOrExpression> numerators = new Vector<QNameOrExpression>();
		final Vector<QNameOrExpression> denominators = new Vector<QNameOrExpression>();

		try {
			final String content = numPoint.getContentAsString();
			// For example "m1, m2" looks up m1 and m2. An unknown id only logs a warning and is
			// dropped. An empty cell yields no tokens, and an unreadable cell leaves the list
			// empty.
			final StringTokenizer st = new StringTokenizer(content, ",");
			while (st.hasMoreTokens()) {
				final String id = st.nextToken().trim();
				final QNameOrExpression um = context.unitMeasures.get(id);
				if (um == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
							context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + instruction + ": measure identifier " + id + " refers to an undefined measure.");
						}
				} else {
					numerators.add(um);
				}
			}

		} catch (final SheetPointException e) {
			numerators.clear();
		}

		numPoint.right();
		try {
			final String content = numPoint.getContentAsString();
			final StringTokenizer st = new StringTokenizer(content, ",");
			while (st.hasMoreTokens()) {
				final String id = st.nextToken().trim();
				final QNameOrExpression um = context.unitMeasures.get(id);
				if (um == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
							context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + instruction + ": measure identifier " + id + " refers to an undefined measure.");
						}
				} else {
					denominators.add(um);
				}
			}

		} catch (final SheetPointException e) {
			denominators.clear();
		}

		numPoint.right();
		BooleanValue augment = null;
		try {
			// An unreadable augment cell is not an error: augment stays null and the attribute is
			// left out.
			augment = BooleanValue.get(numPoint.getContentAsBoolean(true, true));
		} catch (final SheetPointException e1) {
			augment = null;
		}

		if (ok) {
			final XMLFragment uas = new XMLFragment(context.dts);
			uas.setNodeName(UnitAspectRule.resourceName);

			if (augment != null) {
				uas.addAttribute("augment", augment);
			}

			for (final QNameOrExpression num : numerators) {
				final XMLFragment measure = new XMLFragment(context.dts, UnitAspectRule.multiplyBy);
				addAttributes(measure, num);
				uas.addChild(measure);
			}

			for (final QNameOrExpression num : denominators) {
				final XMLFragment measure = new XMLFragment(context.dts, UnitAspectRule.divideBy);
				addAttributes(measure, num);
				uas.addChild(measure);
			}

			doSource(uas);
			context.aspects.put(aspectId, uas);
		}
	}

	/**
	 * A QName measure is written as a source attribute and an XPath measure as a measure
	 * attribute; any other kind adds neither.
	 */
	private void addAttributes(final XMLFragment measure, final QNameOrExpression num) {
		if (num.getType() == QNameOrExpression.Type.QName) {
			measure.addAttribute("source", XMLTools.qnameValue(num.getQName()));
		} else if (num.getType() == QNameOrExpression.Type.XPath) {
			measure.addAttribute("measure", num.getExpression());
		}
	}

}
