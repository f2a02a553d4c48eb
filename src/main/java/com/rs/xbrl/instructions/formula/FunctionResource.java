/*
 * Builds a custom function signature resource from an instruction row. It reads the function QName
 * from offset 2, the text for the output attribute at offset 4 and a list of input types. Unlike
 * FormulaResource, every read is attempted, each failure clears success, and the resource is added
 * only when all of them worked. Offset 5 holds the address of the first cell of a column of input
 * types, which is walked downward until a cell reads "end".
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLCustomFunction;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.annotations.Instruction;
import com.rs.xbrl.instructions.annotations.Parameter;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

@Instruction(
		token = "FUNCTION", 
		purpose = "Creates a <variable:function> resource in a generic linkbase. Function declarations can be used by XPath expressions. Function implementations can be provided later with a generic arc <gen:arc> using the http://xbrl.org/arcrole/2010/function-implementation arc role", 
		parameters = { 
			@Parameter(number = 2, purpose = "Prefix of the @name attribute on a custom function signature", required = true),
			@Parameter(number = 3, purpose = "Local name of the @name attribute on a custom function signature", required = true), 
			@Parameter(number = 4, purpose = "The value of the @output attribute on a custom function signature specifies the data type of the result produced by evaluating the custom function.", required = true),
			@Parameter(number = 5, purpose = "The value of the @type attribute on <variable:input> elements specifies the data type of the input parameter. Use one column for each function parameter type", required = false) 
	})
public class FunctionResource extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context) {
		ExcelSheetPoint point;
		boolean success = true;
		point = context.instructionPoint.clone().right(2);
		QName name = null;
		try {
			name = context.tb.getQNameAtPoint(context, point, false);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb
						.getLogger()
						.log(Level.ERROR,
								context.instructionPoint + " " + instruction
										+ ": Cannot read function name at "
										+ point + " error is " + e.getMessage());
			}
			success = false;
		}
		// Two steps right move from offset 2 to offset 4, past offset 3, which the annotation
		// gives as the local name of the function QName.
		point.right().right();
		String xpath = null;
		try {
			xpath = point.getContentAsString();
			if (xpath.trim().length() == 0) {
				throw new SheetPointAccessException("there is no value", point);
			}

		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": Cannot read XPath expression at " + point
								+ " error is " + e.getMessage());
			}
			success = false;
		}
		//
		// collect the input types (if any); the cell refers to the first
		// cell of a column of types terminated by "end"
		//
		Vector inputTypes = new Vector();
		point.right();
		ExcelSheetPoint typePoint = null;
		String type;
		try {
			// If offset 5 is unreadable or not a valid address, or the first type cell is blank,
			// type becomes "end" and the loop never runs, so the function gets no inputs. The loop
			// body runs only when typePoint was set here.
			typePoint = new ExcelSheetPoint(point.getContentAsString(), context.wb);
			type = typePoint.getContentAsString();
			if (type.trim().length() == 0) {
				throw new SheetPointAccessException("there is no value", typePoint);
			}
		} catch (SheetPointException e) {
			type = "end";
		}
		// The marker matches in any letter case. For a column holding xs:string, xs:decimal, end,
		// two types are added. A blank or unreadable cell before the marker also ends the loop,
		// but it fails the instruction.
		while (!("end".equalsIgnoreCase(type))) {
			inputTypes.add(type);
			typePoint.down();
			try {
				type = typePoint.getContentAsString();
				if (type.trim().length() == 0) {
					throw new SheetPointAccessException("there is no value", typePoint);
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
				type = "end";
			}
		}
		if (success) {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/variable",
					"http://www.xbrl.org/2008/variable.xsd", context);
			XBRLResource resource = new XBRLResource(context.exlb,
					XBRLCustomFunction.resourceName, false);
			doResource(context, resource);
			// Name, output and input children are added only when the resource has an identifier;
			// otherwise the bare resource still goes to the linkbase.
			if (getResourceId() != null) {
				resource.addAttribute("name", XMLTools.qnameValue(name));
				resource.addAttribute(new QName("output"), xpath);
				for (String input : (Vector<String>) inputTypes) {
					// One variable:input child is added per collected type, in column order, with
					// the type as its type attribute.
					XMLFragment child = new XMLFragment(context.dts);
					child.setNodeName(new QName("http://xbrl.org/2008/variable", "input",
							"variable"));
					child.addAttribute("type", input);
					resource.addChild(child);
				}
			}
			addToLinkbase(context, resource);

		}

	}

}
