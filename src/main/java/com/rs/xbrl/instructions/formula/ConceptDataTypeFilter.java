/*
 * Creates a concept data type filter from two cells. The type sits two columns right of the
 * instruction and is read by QNameOrExpression.readQnE. A boolean four columns right becomes the
 * strict attribute. Both cells are required: failing to read either is logged at ERROR and no
 * resource is made. The type is written as a cf:qname or cf:qnameExpression inside a cf:type
 * child.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLConceptDataTypeFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConceptDataTypeFilter extends FLFilter {
	/**
	 * Overwritten on each executeFilter call with the parsed type.
	 */
	private QNameOrExpression filterContent;

	public ConceptDataTypeFilter() {
	}

	@Override
	protected void executeFilter(final GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean valid = true;
		BooleanValue value = null;
		try {
			filterContent = QNameOrExpression.readQnE(point, context);
		}
		catch (SheetPointException ex) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + ex.getMessage());
			valid = false;
		}
		// The boolean cell is read only once the type cell parsed, so a bad row logs at most one
		// error.
		if (valid) {
			point = context.instructionPoint.clone().right(4);
			// BooleanValue.get wraps the Java boolean as a Saxon value, which addAttribute below
			// receives directly.
			try { value = BooleanValue.get(point.getContentAsBoolean()); }
			catch (SheetPointException ex) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + ex.getMessage());
				valid = false;
			}
		}
		if (valid) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/concept", "http://www.xbrl.org/2008/concept-filter.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb, XBRLConceptDataTypeFilter.resourceName, false);
			doResource(context, resource);
			XMLFragment frag = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/concept", "type", "cf"));
			resource.addChild(frag);
			frag.addChild(generateNode(filterContent, context));
			resource.addAttribute("strict", value);
			addToLinkbase(context, resource);
		}
	}

	/**
	 * QName gives cf:qname holding the name as a qname value, XPath gives cf:qnameExpression
	 * holding the expression text, any other type gives null.
	 */
	private XMLFragment generateNode(final QNameOrExpression qCE, final GenerationContext context) {
		if (qCE.getType() == QNameOrExpression.Type.QName) {
			XMLFragment elt = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/concept", "qname", "cf"));
			elt.setValue(XMLTools.qnameValue(qCE.getQName()));
			return elt;
		} else if (qCE.getType() == QNameOrExpression.Type.XPath) {
			XMLFragment elt = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/concept", "qnameExpression", "cf"));
			elt.setValue(new StringValue(qCE.getExpression()));
			return elt;
		}
		else return null;
	}

}
