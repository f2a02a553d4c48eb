/*
 * Opens a calculation extended link during phase 3. It reads the link's URI from the cell right of
 * the instruction, either directly or through a cell reference. It requires an open taxonomy or
 * linkbase and no open extended link. When every check passes, it stores the new link in
 * context.exlb, and that non-null value makes any later opener fail its nesting check.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

public class BoCallink extends CalculationLinkAbstract implements InstructionPhase3 {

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
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " BOCALLINK: Cannot read parameter at:" + functionCell.toString());
            valid = false ;
        }

        // Not inside a taxonomy or linkbase
        if (context.tx == null && context.lb == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " BOCALLINK: " + uri + " is not inside a linkbase or taxonomy");
            valid = false ;
        }

        // Already in an extended link
        if (context.exlb != null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " BOCALLINK: at point" + functionCell.toString() + " instruction is inside another Extended Link instruction which is not permitted. Missing END OF LINK?");
            valid = false ;
        }

        // All the checks run before this test, so several errors can be logged for one
        // instruction. exlb is set only when every check passed.
        if (valid) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
                context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " BOCALLINK: " + uri);
            // The link is built by createCalculationLinkbase, inherited from
            // CalculationLinkAbstract, with the URI that was read.
            context.exlb = createCalculationLinkbase(context, uri) ;
        }
    }

}
