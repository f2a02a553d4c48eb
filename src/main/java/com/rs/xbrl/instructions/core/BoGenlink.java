/*
 * Opens a generic extended link during phase 3. It reads the link's URI from the cell right of the
 * instruction, either directly or through a cell reference. It requires an open taxonomy or
 * linkbase and no open extended link. When every check passes, it stores the new link in
 * context.exlb and gives the context fresh, empty maps for aspects, unit measures, attributes and
 * elements.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.HashMap;

import org.apache.logging.log4j.Level;

public class BoGenlink extends GenericLinkAbstract implements InstructionPhase3 {
    @Override
    public void executePh3(GenerationContext context) {
        ExcelSheetPoint functionCell = null ;
        boolean valid = true ;
        String uri = null ;
        try {
            functionCell = context.instructionPoint.clone().right(1);
            uri = TaxonomyBuilderUtils.getURIatPoint(functionCell, context.wb).toString();
        }
        catch (SheetPointAccessException spae) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " BOGENLINK: Cannot read parameter at:" + functionCell.toString());
            valid = false ;
        }

        // Not inside a taxonomy or linkbase
        if (context.tx == null && context.lb == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " BOGENLINK: " + uri + " is not inside a linkbase or taxonomy");
            valid = false ;
        }

        // Already in an extended link
        if (context.exlb != null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " BOGENLINK: at point" + functionCell.toString() + " instruction is inside another Extended Link instruction which is not permitted. Missing END OF LINK?");
            valid = false ;
        }

        // All the checks run before this test, so several errors can be logged for one
        // instruction. Neither the link nor the maps change unless every check passed.
        if (valid) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
                context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " BOGENLINK: " + uri);
            // The link is built by createGenericLinkbase, inherited from GenericLinkAbstract, with
            // the URI that was read.
            context.exlb = createGenericLinkbase(context, uri) ;
            // New maps replace the context's four maps, so entries from an earlier generic link do
            // not carry over into this one.
            context.aspects = new HashMap<>() ;
            context.unitMeasures = new HashMap<>() ;
            context.attributes = new HashMap<>() ;
            context.elements = new HashMap<>() ;
        }
    }

}
