/*
 * Builds an explicit dimension filter resource in the dimension-filter namespace from the cells to
 * the right of the instruction. executeFilter reads the dimension two columns right and the member
 * specification four columns right, and keeps both in fields. If the dimension was read, it
 * registers the dimension-filter schema, creates the resource, and appends one df:dimension child
 * and zero or more df:member children. It then adds the resource to the linkbase. generateNode
 * turns one QNameOrExpression into a df:qname, df:variable or df:qnameExpression element, and
 * generateExtendedNode appends linkrole, arcrole and axis elements for an extended member.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLExplicitDimensionFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ExplicitDimensionFilter extends FLFilter {
	
	/**
	 * Set on each executeFilter call; if reading fails, the value left by an earlier call stays,
	 * but it is not used because no resource is built.
	 */
	private QNameOrExpression dimension;
	/**
	 * Null when the member cells cannot be read or an extended member lacks an arcrole, linkrole
	 * or axis; in that case the filter gets no df:member child.
	 */
	private FLQnameXpathTable member;
	
	public  ExplicitDimensionFilter() {
	}

	@Override
	protected void executeFilter(GenerationContext context) {
		
		ExcelSheetPoint point;
		boolean valid = true;
		
		// Works on a clone of the instruction point moved two columns right, which is where the
		// dimension is read.
		point = context.instructionPoint.clone().right(2);
		try {
			dimension = QNameOrExpression.readQcE(point, context);
		} catch (SheetPointException e) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + 
					" " + instruction + ": " + e.getMessage());
			// A dimension that cannot be read stops the whole resource, whereas a bad member only
			// drops the member children.
			valid = false;
		}
		
		try {
			point = context.instructionPoint.clone().right(4);
			// The member parameter starts four columns right of the instruction; the table can
			// yield a single value or, for type Table, several values.
			member = new FLQnameXpathTable(point, context, true, true, true, true);
			QNameOrExpression n = member.getValue();
			// check the extended instructions of member
			if(n.isExtended()) {
				// All three checks run, so each missing part is logged separately before the
				// member is dropped.
				if(n.getArcrole() == null) {
					if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
						context.tb.getLogger().log(Level.ERROR, context.instructionPoint + 
							" " + instruction + ": arcrole value is missing");
					member = null;
				}
				if(n.getLinkRole() == null) {
					if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
						context.tb.getLogger().log(Level.ERROR, context.instructionPoint + 
							" " + instruction + ": linkrole value is missing");
					member = null;
				}
				if(n.getAxis() == null) {
					if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) 
						context.tb.getLogger().log(Level.ERROR, context.instructionPoint + 
							" " + instruction + ": axis value is missing");
					member = null;
				}
			}
		} catch (SheetPointException e1) {
			// A member that cannot be read is dropped without a log message, and the filter is
			// still built with only its dimension.
			member = null;
		}
		
		if(valid) {
			// Pairs the df namespace with its schema file through TaxonomyBuilder before any df
			// element is created.
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/dimension", "http://www.xbrl.org/2008/dimension-filter.xsd", context);
			XBRLResource r = new XBRLResource(context.exlb, XBRLExplicitDimensionFilter.resourceName, false);
			doResource(context, r);
			
			XMLFragment node = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "dimension","df") );
			r.addChild(node);
			// generateNode picks the element from the dimension's own type: QName, Variable or
			// XPath.
			node.addChild(generateNode(dimension, context));
			
			if(member != null) {
				XMLFragment child;
				// The member's table type decides the layout: each single-value type gives one
				// df:member, and Table gives one df:member per value.
				switch(member.getType()) {
					case QName:
					case XPath:
					case Member:
						child = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "member","df") );
						r.addChild(child);
						QNameOrExpression mem = member.getValue();
						child.addChild(generateNode(mem, context));
						// The extended details are appended after the value element, as linkrole,
						// then arcrole, then axis.
						if(mem.isExtended())
							generateExtendedNode(child, mem, context);
						break;
					case Table:
						// Table entries each get their own df:member, and they are never checked
						// for extended details or given them.
						for(QNameOrExpression n : member.getValues()) {
							child = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "member","df") );
							r.addChild(child);
							child.addChild(generateNode(n, context));
						}
						break;
					// Any other type leaves the filter without member children.
					default:
						break;
				}
			}
	
			// The resource is handed to the linkbase only after all of its children are attached.
			addToLinkbase(context, r);
		}
		
	}
	
	/**
	 * Appends linkrole, arcrole and axis children to node in that fixed order, each holding the
	 * value taken from qne as it stands.
	 */
	private void generateExtendedNode(XMLFragment node, QNameOrExpression qne, 
			GenerationContext context) {
		XMLFragment child = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "linkrole","df") );
		child.setValue(qne.getLinkRole());
		node.addChild(child);
		child = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "arcrole","df") );
		child.setValue(qne.getArcrole());
		node.addChild(child);
		child = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "axis","df") );
		child.setValue(qne.getAxis());
		node.addChild(child);
	}

	/**
	 * Maps QName to df:qname and Variable to df:variable, both holding the QName value, and maps
	 * XPath to df:qnameExpression holding the expression text; any other type returns null.
	 */
	private XMLFragment generateNode(QNameOrExpression qne, GenerationContext context) {
		XMLFragment node;
		switch(qne.getType()) {
			case QName:
				node = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "qname","df") );
				node.setValue(XMLTools.qnameValue(qne.getQName()));
				return node;
			case Variable:
				node = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "variable","df") );
				node.setValue(XMLTools.qnameValue(qne.getQName()));
				return node;
			case XPath:
				node = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/filter/dimension", "qnameExpression","df") );
				node.setValue(new StringValue(qne.getExpression()));
				return node;
			default:
				return null;
		}
	}

}
