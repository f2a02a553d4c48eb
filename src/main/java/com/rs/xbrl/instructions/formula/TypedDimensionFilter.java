/*
 * Builds a typed dimension filter resource and adds it to the extended link. The dimension is read
 * from the instruction row as a QName, a variable or an XPath expression. generateNode then turns
 * it into the matching df child element. An optional test expression from a later cell becomes the
 * test attribute. If the dimension cannot be read, the error is logged and nothing is added.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLTypedDimensionFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

/**
 * This class represents the operation for typed dimension filter.
 *
 */
public class TypedDimensionFilter extends FLFilter {

	/**
	 * Set at the start of every executeFilter call, before generateNode reads it, so it only
	 * reflects the row being processed.
	 */
	private QNameOrExpression dimension;

	@Override
	protected void executeFilter(final GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean ok = true;
		String filterExpression = null;

		try {
			dimension = QNameOrExpression.readQcE(point, context);
		} catch (final SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + e.getMessage());
			}
			ok = false;
		}

		if (ok) {
			// The filter test is optional: an empty or unreadable cell leaves filterExpression
			// null, no error is logged, and the test attribute is omitted.
			point = context.instructionPoint.clone().right(4);
			try {
				filterExpression = point.getContentAsString();
				if (filterExpression.trim().length() == 0) {
					filterExpression = null;
				}
			} catch (final SheetPointAccessException e) {
				filterExpression = null;
			}
		}

		if (ok) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/dimension", "http://www.xbrl.org/2008/dimension-filter.xsd", context);
			final XBRLResource resource = new XBRLResource(context.exlb, XBRLTypedDimensionFilter.resourceName, false);
			doResource(context, resource);
			final XMLFragment child = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "dimension", "df"));
			resource.addChild(child);
			child.addChild(generateNode(dimension, context));
			if (filterExpression != null) {
				resource.addAttribute("test", filterExpression);
			}
			addToLinkbase(context, resource);
		}
	}

	/**
	 * Maps each kind of reference to its own df element. An XPath becomes qnameExpression holding
	 * the expression text. A QName becomes qname and a variable becomes variable, both holding the
	 * name as a QName value. Any other kind returns null.
	 */
	private XMLFragment generateNode(final QNameOrExpression exp, final GenerationContext context) {
		XMLFragment frag = null;
		switch (exp.getType()) {
		case XPath:
			frag = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "qnameExpression", "df"));
			frag.setValue(new StringValue(exp.getExpression()));
			break;
		case QName:
			frag = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "qname", "df"));
			frag.setValue(XMLTools.qnameValue(exp.getQName()));
			break;
		case Variable:
			frag = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "variable", "df"));
			frag.setValue(XMLTools.qnameValue(exp.getQName()));
			break;
		default:
		}
		return frag;
	}

}
