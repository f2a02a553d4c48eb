/*
 * Creates a concept name filter from a block starting two columns right of the instruction, parsed
 * by FLQnameXpathTable. A single QName or XPath yields one cf:concept child. A table yields one
 * cf:concept child per entry, each holding a cf:qname or cf:qnameExpression made by generateNode.
 * Parse errors are logged at ERROR and nothing is added.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLConceptNameFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConceptNameFilter extends FLFilter {
	private FLQnameXpathTable filterContent;

	public ConceptNameFilter() {
	}

	@Override
	protected void executeFilter(final GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		boolean valid = true;
		try {
			// Any SheetPointException raised while building the table marks the whole row invalid.
			filterContent = new FLQnameXpathTable(point, context, true, true, false, true);
		}
		catch (SheetPointException ex) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + ex.getMessage());
			valid = false;
		}
		if (valid) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/concept", "http://www.xbrl.org/2008/concept-filter.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb, XBRLConceptNameFilter.resourceName, false);
			doResource(context, resource);
			XMLFragment child;
			switch (filterContent.getType()) {
			// Both single-value types share one branch, because generateNode itself tells QName
			// from XPath.
			case QName:
			case XPath:
				child = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/concept", "concept", "cf"));
				resource.addChild(child);
				child.addChild(generateNode(filterContent.getValue(), context));
				break;
			// Example: a table of three entries produces three sibling cf:concept elements, in the
			// order getValues returns them.
			case Table:
				for (QNameOrExpression qce: filterContent.getValues()) {
					child = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/concept", "concept", "cf"));
					resource.addChild(child);
					child.addChild(generateNode(qce, context));
				}
				break;
			// Any other type adds no cf:concept child, yet the resource is still added to the
			// linkbase below.
			default:
				break;
			}
			addToLinkbase(context, resource);
		}
	}

	/**
	 * Returns null for types other than QName and XPath.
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
