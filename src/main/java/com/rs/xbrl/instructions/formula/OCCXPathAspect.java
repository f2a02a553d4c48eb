/*
 * Builds an XPath aspect rule for a segment or scenario and stores it in context.aspects under
 * aspectId. The container name comes from the cell two columns right of the instruction and the
 * select expression from the next cell. An invalid container name suppresses the rule; a missing
 * or blank expression only drops the select attribute.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.XPathAspectRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class OCCXPathAspect extends FLAspect {

	@Override
	protected void executeResource(GenerationContext context) {
		ExcelSheetPoint sp = context.instructionPoint.clone().right(2);
		int ctrl = 1;
		OCCType occType = OCCType.undefined;
		
		try {
			String strOCCType = sp.getContentAsString();
			if ("segment".equalsIgnoreCase(strOCCType))
				occType = OCCType.segment;
			else if ("scenario".equals(strOCCType))
				occType = OCCType.scenario;
			else
				throw new SheetPointAccessException (strOCCType + " is an unrecognized value for OCCEmptyAspect. recognized values are segment or scenario", sp);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + e.getMessage());
			ctrl = 0;
		}

		// Moves the same point one column right, to the select expression cell, whether or not the
		// container read succeeded.
		sp.right();
		String s;
		StringValue select;
		try {
			s = sp.getContentAsString();
			if (s == null || s.trim().length() == 0)
				throw new SheetPointAccessException ("there is no value", sp);
			// The expression text is kept untrimmed and written out unchanged through asString.
			select = new StringValue(s);
		} catch (SheetPointException e) {
			select = null;
		}
		
		if (ctrl != 0) {
			XMLFragment ea = new XMLFragment (context.dts);

			ea.setNodeName(XPathAspectRule.resourceName);
			
			switch (occType) {
			case scenario:
				ea.addAttribute("occ", "scenario");
				break;
			case segment:
				ea.addAttribute("occ", "segment");
				break;
			default:
				break;
			}
			
			if (select != null)
				ea.addAttribute("select", select.asString());
			
			doSource(ea);
			
			context.aspects.put(aspectId, ea);
		}
	}
}
