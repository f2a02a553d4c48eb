/*
 * Defines an attribute for later use: executeResource reads the attribute QName two cells right of
 * the instruction and its value five cells right, and stores the resulting XBRLAttribute in
 * context.attributes under the inherited aspectId.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class AttributeNode extends FLAttribute {

	@Override
	protected void executeResource(GenerationContext context) {
		ExcelSheetPoint startPoint = context.instructionPoint.clone().right(2);
		boolean doRun = true;

		QName name = null;
		try {
			name = context.tb.getQNameAtPoint(context, startPoint, false);
		} catch (SheetPointException e) {			
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + this.instruction + ": " + e.getMessage());
			}
			// Both cells are checked before giving up, so one run reports a bad name and a blank
			// value together.
			doRun = false;
		}

		ExcelSheetPoint vp = context.instructionPoint.clone().right(5);
		StringValue value = null;
		try {
			String strValue = vp.getContentAsString();
			// A blank cell is raised as a SheetPointAccessException so the single handler below
			// logs it; a non-blank value is kept untrimmed, so ' x ' stays ' x '.
			if (strValue.trim().length() == 0) {
				throw new SheetPointAccessException("No attribute value set on cell " + vp, vp);
			}
			value = new StringValue(strValue);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + this.instruction + ": " + e.getMessage());
			}
			doRun = false;
		}

		if (doRun) {
			XBRLAttribute attribute = new XBRLAttribute(name, value.asString());
			context.attributes.put(aspectId, attribute);
		}
	}

}
