/*
 * Adds one arc to the definition extended link that is currently open. It reads the arc role URI
 * from the first cell right of the instruction and an optional preferred-label cell reference from
 * the fifth cell. Both go to the inherited generateArc together with the standard definition arc
 * type. The two overrides tell Relationship which enclosing block type is required and what to log
 * when the arc is outside it.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

public class DefArc extends Relationship {

    @Override
    protected void executeArc(GenerationContext context) {
        ExcelSheetPoint p = null;
        boolean noError = true;
        String roleURI = null;
        ExcelSheetPoint preferredLabelP = null;
        try {
            p = context.instructionPoint.clone().right(1);
            roleURI = TaxonomyBuilderUtils.getURIatPoint(p, context.wb).toString();
            // From the role cell (cell 1) this moves to cell 4, and the following right() lands on
            // cell 5.
            p.right().right().right();
            // get preferred label
            try {
	            // A missing or unreadable preferred-label reference is not an error:
	            // preferredLabelP is left null and the arc is still generated.
	            p.right();
	            preferredLabelP = new ExcelSheetPoint(p.getContentAsString(), context.wb);
            } catch (SheetPointException e) {
            	preferredLabelP = null;
            }
        } catch (SheetPointException e) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
            	context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " " +instruction + ": Cannot read parameter at:" + p.toString());
            }
            noError = false;
        }
        // The arc is generated only when the role URI was read; otherwise only the error above is
        // logged.
        if (noError) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
            	context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " " +instruction + " From:" + fromId + " -> To:" + toId);
            generateArc(context, roleURI, preferredLabelP, DefinitionLinkbase.standard_arc);
        }
    }

	@Override
	protected Class<? extends XBRLExtendedLink> getLinkbaseClass() {
		return DefinitionLinkbase.class;
	}

	@Override
	protected String getLinkbaseErrorMessage() {
		return "the instruction is NOT inside a BODEFLINK - EODEFLINK instruction block";
	}
}
