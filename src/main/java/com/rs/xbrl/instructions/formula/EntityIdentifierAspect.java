/*
 * Builds an entity identifier aspect rule fragment from the instruction row and stores it in
 * context.aspects under aspectId. The scheme is read from the cell two to the right of the
 * instruction, and the value from the cell three to the right. A blank or unreadable cell only
 * leaves out that attribute, so the rule is stored even when both cells are missing.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.EntityIdentifierAspectRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

public class EntityIdentifierAspect extends FLAspect {

	@Override
	protected void executeResource(GenerationContext context) {
		ExcelSheetPoint currentPoint = context.instructionPoint.clone().right(2);

		boolean ok = true;
		StringValue scheme = null;
		StringValue value = null;
		try {
			String s = currentPoint.getContentAsString();
			// A blank cell is thrown as an access error so that it is handled exactly like an
			// unreadable cell: the scheme attribute is left out.
			if (s.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", currentPoint);
			scheme = new StringValue(s);
		} catch (SheetPointException e1) {
			scheme = null;

		}

		// The position is taken again from the instruction point rather than moved from the scheme
		// cell, so it is three cells to the right of the instruction.
		currentPoint = context.instructionPoint.clone().right(3);

		try {
			String s = currentPoint.getContentAsString();
			if (s.trim().length() == 0)
				throw new SheetPointAccessException("there is no value", currentPoint);

			value = new StringValue(s);
		} catch (SheetPointException e1) {
			value = null;
		}

		if (ok) {
			XMLFragment frag = new XMLFragment(context.dts);
			frag.setNodeName(EntityIdentifierAspectRule.resourceName);
			if (scheme != null) {
				frag.addAttribute(new QName("scheme"), scheme.asString());
			}

			if (value != null) {
				frag.addAttribute(new QName("value"), value.asString());
			}
			doSource(frag);

			context.aspects.put(aspectId, frag);
		}

	}

}
