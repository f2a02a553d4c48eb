/*
 * Builds a formula resource from one instruction row and adds it to the current linkbase. Cells
 * right of the instruction are read in a fixed order: aspect model, value expression, implicit
 * filtering flag, an optional precision or decimals pair, a list of aspect identifiers and a
 * reference to the source QName cell. Each of the first three reads runs only while success is
 * still true, so the first failure skips the rest and nothing is added. The optional parts are
 * left out of the resource when they cannot be read.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLFormula;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class FormulaResource extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context) {
		ExcelSheetPoint point;
		boolean success = true;
		String aspectModel = null;
		// The instruction point is cloned so it stays unchanged, and this one point then walks
		// right one cell per field, from offset 2 to offset 6.
		point = context.instructionPoint.clone().right(2);
		try {
			aspectModel = point.getContentAsString();
			if (aspectModel.trim().length() == 0) {
				throw new SheetPointAccessException("there is no value", point);
			}

		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": Cannot read aspect model at " + point
								+ " error is " + e.getMessage());
			}
			success = false;
		}
		String xpath = null;
		if (success) {
			point.right();
			try {
				xpath = point.getContentAsString();
				if (xpath.trim().length() == 0) {
					throw new SheetPointAccessException("there is no value",
							point);
				}

			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(
							Level.ERROR,
							context.instructionPoint + " " + instruction
									+ ": Cannot read XPath expression at "
									+ point + " error is " + e.getMessage());
				}
				success = false;
			}
		}
		BooleanValue implicitFilteringValue = null;
		if (success) {
			point.right();
			try {
				implicitFilteringValue = BooleanValue.get(point
						.getContentAsBoolean(true, true));
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(
							Level.ERROR,
							context.instructionPoint + " " + instruction
									+ ": Cannot read aspect model at " + point
									+ " error is " + e.getMessage());
				}
				success = false;
			}
		}
		// Optional precision or decimals element followed by its value
		QName name = null;
		StringValue nameValue = null;
		if (success) {
			// Offset 5 names the child element, matched as precision or decimals in any letter
			// case, and offset 6 holds its value. A blank offset 5 lands in the catch below, which
			// leaves both null so the child is omitted. Any other word fails the whole
			// instruction.
			point.right();
			try {
				String value = point.getContentAsString();
				if (value.trim().length() == 0) {
					throw new SheetPointAccessException("there is no value",
							point);
				}
				if ("precision".equalsIgnoreCase(value)) {
					name = XBRLFormula.precision;
				} else if ("decimals".equalsIgnoreCase(value)) {
					name = XBRLFormula.decimals;
				} else {
					if (LogUtils.isEnabledFor(context.tb.getLogger(),
							Level.ERROR)) {
						context.tb.getLogger().log(
								Level.ERROR,
								context.instructionPoint
										+ " "
										+ instruction
										+ ": Cannot process value at "
										+ point
										+ " recognized values are 'decimals' or 'precision'. Value is "
										+ value);
					}
					success = false;
				}
				// The value cell is still read after an unrecognized name, but success is already
				// false, so the value is never used.
				point.right();
				String contentAsString = point.getContentAsString();
				nameValue = new StringValue(contentAsString);
			} catch (SheetPointAccessException e) {
				name = null;
				nameValue = null;
			}
		}
		Vector aspects = new Vector();
		if (success) {
			try {
				// Offset 7 is read from a fresh clone, so it does not depend on where the walking
				// point stopped. For "a1, a2" the tokens trim to a1 and a2. An identifier missing
				// from context.aspects is logged and skipped, so if a2 is unknown the formula
				// keeps only a1.
				String contentAsString = context.instructionPoint.clone()
						.right(7).getContentAsString();
				StringTokenizer tokenizer = new StringTokenizer(
						contentAsString, ",");
				while (tokenizer.hasMoreTokens()) {
					String aspectId = tokenizer.nextToken().trim();
					XMLFragment aspect = context.aspects.get(aspectId);
					if (aspect != null) {
						aspects.add(aspect);
					} else {
						if (LogUtils.isEnabledFor(context.tb.getLogger(),
								Level.ERROR)) {
							context.tb
									.getLogger()
									.log(Level.ERROR,
											context.instructionPoint
													+ " "
													+ instruction
													+ ": Cannot find an aspect definition with aspect identifier "
													+ aspectId
													+ " this aspect will not be added to the formula.");
						}
					}
				}
			} catch (SheetPointAccessException e) {
				aspects.clear();
			}
		}
		// The source cell holds a reference to the cell with the source QName
		QNameValue source = null;
		if (success) {
			// Offset 8 holds the address of another cell, not the QName itself. That address
			// becomes a new point in the same workbook and the QName is read there. A bad address
			// or an unreadable target leaves source null, and the attribute is then omitted.
			ExcelSheetPoint sourceCell = context.instructionPoint.clone()
					.right(8);
			try {
				ExcelSheetPoint sourcePoint = new ExcelSheetPoint(
						sourceCell.getContentAsString(), context.wb);
				source = XMLTools.qnameValue(context.tb.getQNameAtPoint(
						context, sourcePoint, false));
			} catch (SheetPointAccessException e) {
				source = null;
			} catch (InvalidSheetPointException e) {
				source = null;
			}
		}
		if (success) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/formula",
					"http://www.xbrl.org/2008/formula.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb,
					XBRLFormula.formula, false);
			// doResource runs before any formula-specific attribute is set.
			doResource(context, resource);
			resource.addAttribute("value", xpath);
			resource.addAttribute(XBRLFormula.aspectModel, aspectModel);
			resource.addAttribute(XBRLFormula.implicitFiltering.getLocalPart(),
					implicitFilteringValue);
			if (name != null) {
				XMLFragment fragment = new XMLFragment(context.dts);
				fragment.setNodeName(name);
				fragment.setValue(nameValue);
				resource.addChild(fragment);
			}
			// The aspects wrapper is created only when at least one identifier resolved, and the
			// stored fragments become its children in list order.
			if (aspects.size() > 0) {
				XMLFragment fragment = new XMLFragment(context.dts);
				fragment.setNodeName(new QName("http://xbrl.org/2008/formula", "aspects",
						"formula"));
				resource.addChild(fragment);
				for (XMLFragment child : (Vector<XMLFragment>) aspects) {
					fragment.addChild(child);
				}
			}
			if (source != null) {
				resource.addAttribute(XBRLFormula.source.getLocalPart(), source);
			}
			addToLinkbase(context, resource);
		}

	}

}
