/*
 * Builds an empty aspect rule for a segment or scenario and stores it in context.aspects under
 * aspectId. The cell two columns right of the instruction must name the container; any other
 * value, or an unreadable cell, is logged and no rule is stored.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.EmptyAspectRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import org.apache.logging.log4j.Level;

public class OCCEmptyAspect extends FLAspect {

	@Override
	protected void executeResource (GenerationContext context) {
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
		
		if (ctrl != 0) {
			XMLFragment ea = new XMLFragment (context.dts);

			ea.setNodeName(EmptyAspectRule.resourceName);
			
			// Here occType is segment or scenario, since any other value cleared ctrl; the default
			// branch adds no occ attribute.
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
			
			doSource(ea);
			
			context.aspects.put(aspectId, ea);
		}
	}
}
