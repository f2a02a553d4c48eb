/*
 * Builds a fragments aspect rule for a segment or scenario whose children are XML fragments
 * defined earlier in context.elements. The container name is read two cells right of the
 * instruction and a comma-separated list of fragment identifiers three cells right; the rule is
 * stored in context.aspects under aspectId. Only a bad container name stops output.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.FragmentsAspectRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

public class OCCFragmentsAspect extends FLAspect {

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

		sp = context.instructionPoint.clone().right(3);
		String s;
		Vector<XMLFragment> children = new Vector<XMLFragment>();
		
		// A missing or blank list, or an unreadable cell, leaves the rule with no children rather
		// than failing it.
		try {
			s = sp.getContentAsString();
			
			if (s == null || s.trim().length() == 0)
				throw new SheetPointAccessException ("No children list set on cell " + sp, sp);
			
			// Identifiers are trimmed and empty tokens skipped, so "a, b,,c" gives a, b and c; an
			// identifier not in context.elements is logged and skipped while the rest are kept.
			StringTokenizer stkn = new StringTokenizer(s, ",");
			
			while (stkn.hasMoreTokens()) {
				String id = stkn.nextToken().trim();
				XMLFragment ch = context.elements.get(id);
				if (ch == null) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Fragment with identifier " + id + " not found.");
					
					continue;
				}
				
				children.add(ch);
			}
		} catch (SheetPointException e) {
			children.clear();
		}
		
		if (ctrl != 0) {
			XMLFragment ea = new XMLFragment (context.dts);

			ea.setNodeName(FragmentsAspectRule.resourceName);
			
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
			
			// Children keep the order of the identifiers in the cell.
			for (XMLFragment ch : children)
				ea.addChild(ch);
			
			doSource(ea);
			
			context.aspects.put(aspectId, ea);
		}
	}
}
