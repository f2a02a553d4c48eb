/*
 * Builds a generic XML element from an instruction row and stores it in context.elements, so later
 * rows can nest it by identifier. The name comes from offset 2, and a comma-separated list of
 * attribute identifiers at offset 4 is looked up in context.attributes. Offset 5 gives a text
 * value, and offset 6 lists child identifiers that are looked up in context.elements. Every cell
 * is read even after the name fails, but the element is built and stored only when the name was
 * read.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class FragmentNode extends FLXMLFragment {

	@Override
	protected void executeResource(GenerationContext context) {

		boolean success = true;

		// Node name
		ExcelSheetPoint point = context.instructionPoint.clone().right(2);
		QName name = null;
		try {
			name = context.tb.getQNameAtPoint(context, point, false);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction + ": "
								+ e.getMessage());
			}
			success = false;
		}

		// attributes
		point = context.instructionPoint.clone().right(4);
		Vector attributes = new Vector();
		// A blank or unreadable list gives no attributes. An unmatched identifier is logged and
		// skipped, so for "a, b" with only a known, one attribute is kept.
		try {
			String list = point.getContentAsString();
			if (list.trim().length() == 0) {
				throw new SheetPointAccessException("No attribute list set on cell " + point, point);
			}
			StringTokenizer tokenizer = new StringTokenizer(list, ",");
			while (tokenizer.hasMoreTokens()) {
				String identifier = tokenizer.nextToken().trim();
				XBRLAttribute attribute = context.attributes.get(identifier);
				if (attribute == null) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(),
							Level.ERROR)) {
						context.tb.getLogger().log(
								Level.ERROR,
								context.instructionPoint + " " + instruction
										+ ": Attribute with identifier "
										+ identifier + " not found.");
					}
					continue;
				}
				attributes.add(attribute);
			}
		} catch (SheetPointException spe) {
			attributes.clear();
		}
		
		// Text value
		point = context.instructionPoint.clone().right(5);
		StringValue value = null;
		try {
			String list = point.getContentAsString();
			if (list.trim().length() == 0) {
				throw new SheetPointAccessException("No attribute value set on cell " + point, point);
			}				
			// The text is kept as read, untrimmed; the trimmed form is used only for the blank
			// check.
			value = new StringValue(list);
			
		} catch (SheetPointException spe) {
			// If no text value, the children are used
			value = null;
		}
		
		
		// Children
		point = context.instructionPoint.clone().right(6);
		Vector children = new Vector();
		// Children are looked up only among elements already stored, so a child's row must run
		// before the row that lists it.
		try {
			String list = point.getContentAsString();
			if (list.trim().length() == 0) {
				throw new SheetPointAccessException("No children list set on cell " + point, point);
			}				
			StringTokenizer tokenizer = new StringTokenizer(list, ",");
			while (tokenizer.hasMoreTokens()) {
				String identifier = tokenizer.nextToken().trim();
				XMLFragment childElement = context.elements.get(identifier);
				if (childElement == null) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(),
							Level.ERROR)) {
						context.tb.getLogger().log(
								Level.ERROR,
								context.instructionPoint + " " + instruction
										+ ": Fragment with identifier "
										+ identifier + " not found.");
					}
					continue;
				}
				children.add(childElement);
			}
		} catch (SheetPointException spe) {
			children.clear();
		}
		
		// Build fragment element and store it
		if (success) {
			
			XMLFragment element = new XMLFragment(context.dts);
			element.setNodeName(name);

			// Add attributes
			for (XBRLAttribute attribute : (Vector<XBRLAttribute>)attributes) {
				element.addAttribute(attribute);
			}

			// Add children or text value
			if (value==null) {
				for (XMLFragment child : (Vector<XMLFragment>)children) {
					element.addChild(child);
				}
			} else {
				element.setValue(value);
			}
			
			
			// Store the fragment
			context.elements.put(aspectId, element);

		}
		
	}

}
