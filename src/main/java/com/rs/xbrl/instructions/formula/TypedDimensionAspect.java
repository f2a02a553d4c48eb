/*
 * Reads a typed-dimension rule from the instruction row and stores it as a formula aspect
 * fragment. The dimension QName is found indirectly: the cell two columns right holds a cell
 * reference, and the QName is read from the cell it points to. The next cell picks omit, xpath or
 * value. The cell after that gives either the XPath text or a comma-separated list of fragment
 * ids, looked up in context.elements, so those fragments must be registered by earlier
 * instructions. A read failure is logged and leaves context.aspects unchanged.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.DimensionTypedRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

/**
 * Creates a typed dimension aspect.
 *
 */
public class TypedDimensionAspect extends FLAspect {

	/**
	 * Kinds of child element the rule can carry; undefined is only the starting value, and it is
	 * always replaced by one of the other three when reading succeeds.
	 */
	enum Type {
		omit, xpath, value, undefined
	};

	protected void executeResource(final GenerationContext context) {
		final ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean ok = true;
		QNameValue qn = null;
		try {
			// The cell text is taken as a reference to another cell in the same workbook, and the
			// dimension name is read from that cell, not from the instruction row.
			final ExcelSheetPoint point2 = new ExcelSheetPoint(point.getContentAsString(), context.wb);
			qn = XMLTools.qnameValue(context.tb.getQNameAtPoint(context, point2, true));
		} catch (final SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read variable name at " + point + " error is " + e.getMessage());
			}
			ok = false;
		} catch (final InvalidSheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read variable name at " + point + " error is " + e.getMessage());
			}
			ok = false;
		}

		Type type = Type.undefined;
		StringValue xpath = null;
		final Vector<XMLFragment> xableDimensions = new Vector<XMLFragment>();

		if (ok) {
			try {
				ExcelSheetPoint p = context.instructionPoint.clone().right(3);
				String contents = p.getContentAsString();
				// A blank or whitespace-only cell is turned into an exception so it is logged the
				// same way as an unreadable cell.
				if (contents.trim().length() == 0) {
					throw new SheetPointAccessException("the value is empty", p);
				}

				// Matching ignores case but not surrounding spaces, so "XPath" is accepted while "
				// xpath" falls through to the unrecognized-type error.
				if ("omit".equalsIgnoreCase(contents)) {
					type = Type.omit;
				} else if ("xpath".equalsIgnoreCase(contents)) {
					type = Type.xpath;
					final ExcelSheetPoint pXPath = p.clone().right();
					contents = pXPath.getContentAsString();
					if (contents.trim().length() == 0) {
						throw new SheetPointAccessException("No value for the XPath expression at " + pXPath, pXPath);
					} else {
						xpath = new StringValue(contents);
					}
				} else if ("value".equalsIgnoreCase(contents)) {
					type = Type.value;
					final ExcelSheetPoint pDimList = p.clone().right();
					contents = pDimList.getContentAsString();
					if (contents.trim().length() == 0) {
						throw new SheetPointAccessException("No children list set on cell " + pDimList, pDimList);
					} else {
						// For example "f1, f2" yields the ids f1 and f2 after trimming. An id
						// missing from context.elements is logged and skipped without failing the
						// instruction, so the value element may get fewer children, or none.
						final StringTokenizer st = new StringTokenizer(contents, ",");
						while (st.hasMoreTokens()) {
							final String id = st.nextToken().trim();
							final XMLFragment expression = context.elements.get(id);
							if (expression == null) {
								if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
									context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Fragment with identifier " + id + " not found.");
								}

							} else {
								xableDimensions.add(expression);
							}
						}
					}
				} else {
					throw new SheetPointAccessException("Unrecognized type '" + contents + "'. recognized types are omit, xpath, and value", p);
				}
			} catch (final SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read variable name at " + point + " error is " + e.getMessage());
				}
				ok = false;
			}
		}

		if (ok) {
			// Builds the aspect rule with the dimension attribute and one formula-namespace child
			// whose name matches the chosen type.
			final XMLFragment child = new XMLFragment(context.dts);
			child.setNodeName(DimensionTypedRule.resourceName);
			child.addAttribute("dimension", qn);

			final XMLFragment typedDimension = new XMLFragment(context.dts);
			switch (type) {
			case omit:
				typedDimension.setNodeName(new QName("http://xbrl.org/2008/formula", "omit", "formula"));
				break;
			case xpath:
				typedDimension.setNodeName(new QName("http://xbrl.org/2008/formula", "xpath", "formula"));
				typedDimension.setValue(xpath);
				break;
			case value:
				typedDimension.setNodeName(new QName("http://xbrl.org/2008/formula", "value", "formula"));
				for (final XMLFragment frag : xableDimensions) {
					typedDimension.addChild(frag);
				}
				break;
			case undefined:
				// do nothing
				break;
			}
			child.addChild(typedDimension);

			doSource(child);
			// Stored under aspectId, where later instructions look aspects up.
			context.aspects.put(aspectId, child);
		}
	}
}
