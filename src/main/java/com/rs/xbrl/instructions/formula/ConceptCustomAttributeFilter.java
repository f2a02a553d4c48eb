/*
 * Creates a concept custom attribute filter from two cells. The attribute name sits two columns
 * right of the instruction and is read by QNameOrExpression.readQnE; an optional value sits four
 * columns right. The name becomes a cf:qname or cf:qnameExpression inside a cf:attribute child.
 * When present, the value becomes the value attribute of the resource. Only a failure to read the
 * name stops generation.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLConceptCustomAttributeFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConceptCustomAttributeFilter extends FLFilter {
	/**
	 * Overwritten on each executeFilter call with the parsed attribute name.
	 */
	private QNameOrExpression filterContent;

	public ConceptCustomAttributeFilter() {
	}

	@Override
	protected void executeFilter(final GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean valid = true;
		StringValue value = null;
		try {
			filterContent = QNameOrExpression.readQnE(point, context);
		}
		catch (SheetPointException ex) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " +  ex.getMessage());
			valid = false;
		}
		if (valid) {
			// the attribute value is optional: unreadable or blank means no value
			point = context.instructionPoint.clone().right(4);
			// A read error here is swallowed rather than logged, since the value may be left out.
			try { value = new StringValue(point.getContentAsString()); }
			catch (SheetPointException e) { 
				value = null;
			}
			// Example: a cell holding "  " trims to length zero, so no value attribute is written.
			if (value != null && value.getStringValue().trim().length() == 0) value = null;
		}
		if (valid) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/concept", "http://www.xbrl.org/2008/concept-filter.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb, XBRLConceptCustomAttributeFilter.resourceName, false);
			doResource(context, resource);
			XMLFragment frag = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/concept", "attribute", "cf"));
			resource.addChild(frag);
			frag.addChild(generateNode(filterContent, context));
			// The value attribute is added only for a non-blank value.
			if (value != null) resource.addAttribute(new QName("value"), value.asString());
			addToLinkbase(context, resource);
		}
	}

	/**
	 * Same mapping as the other generators but in the concept filter namespace: QName gives
	 * cf:qname, XPath gives cf:qnameExpression, any other type gives null.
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
