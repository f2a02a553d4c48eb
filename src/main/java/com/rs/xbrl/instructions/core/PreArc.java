/*
 * Handles a presentation arc instruction. It reads the role URI from parameter 1 and an optional
 * cell reference from parameter 5, then passes both to generateArc with the presentation arc
 * element. The two overrides give the shared Relationship logic the presentation link class and
 * the message for an instruction outside a presentation link block.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

public class PreArc extends Relationship {

	@Override
	protected void executeArc(GenerationContext context) {
		ExcelSheetPoint sp = null;
		boolean bOK = true;
		String roleURI = null;
		ExcelSheetPoint conduri = null;

		try {
			sp = context.instructionPoint.clone().right(1);
			roleURI = (TaxonomyBuilderUtils.getURIatPoint(sp, context.wb)).toString();
			// Three moves reach parameter 4, and the inner right() reaches parameter 5.
			sp.right().right().right();
			try {
				sp.right();
				// Parameter 5 is optional, so if it cannot be read or parsed as a cell reference
				// conduri stays null and the arc is still generated.
				conduri = new ExcelSheetPoint(sp.getContentAsString(), context.wb);
			} catch (SheetPointException e) {
				// fine it is optional
				conduri = null;
			}
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " " + instruction
						+ ": Cannot read parameter at:" + sp.toString());
			}
			bOK = false;
		}

		if (bOK) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " " + instruction + " From:" + fromId
						+ " -> To:" + toId);
			generateArc(context, roleURI, conduri, PresentationLinkbase.standard_arc);
		}
	}

	@Override
	protected Class<? extends XBRLExtendedLink> getLinkbaseClass() {
		return PresentationLinkbase.class;
	}

	@Override
	protected String getLinkbaseErrorMessage() {
		return "the instruction is NOT inside a BOPRELINK - EOPRELINK instruction block";
	}

}
