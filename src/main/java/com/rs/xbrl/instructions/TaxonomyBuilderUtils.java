/*
 * Stateless helpers for instruction handlers. getURIatPoint reads a URI from a cell whose text is
 * either a reference to another cell that holds the URI or the URI itself, and reports a bad URI
 * as a SheetPointAccessException tied to the cell that held it. getRole looks up a role type by
 * its URI in the DTS of the generation context, and logs warnings through the builder's logger
 * when it cannot return a single match.
 */
package com.rs.xbrl.instructions;

import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.poi.ss.usermodel.Workbook;

public class TaxonomyBuilderUtils {
    /**
     * The private constructor means the class is used only through its static methods.
     */
    private TaxonomyBuilderUtils() {
    }

    /**
     * The cell text is trimmed once and then tried two ways: first as a cell reference, then as a
     * literal URI.
     */
    static public URI getURIatPoint(ExcelSheetPoint point, Workbook wb) throws SheetPointAccessException{
        String uriText = point.getContentAsString().trim();
        try {
            // Check if it is a cell. 
            ExcelSheetPoint uriPoint = new ExcelSheetPoint(uriText, wb);
            try {
                // When the text parses as a cell reference, the URI is the trimmed content of the
                // referenced cell, and an error names that referenced cell rather than the
                // original one.
                String uriString = uriPoint.getContentAsString();
                return new URI(uriString.trim());
            }
            catch (URISyntaxException urie) {
                throw new SheetPointAccessException("Content of cell " + uriPoint.toString() + " is not a valid URI. " + urie.getMessage(), uriPoint, urie);
            }
        }
        catch (SheetPointAccessException aue) {
            // propagate
            throw aue;
        }
        catch (SheetPointException sie) {
            // Any other sheet-point error means the text is not a cell reference, so the trimmed
            // text itself is parsed as the URI.
            try {
                return new URI(uriText);
            }
            catch (URISyntaxException use) {
                throw new SheetPointAccessException("Content of cell " + point.toString() + " is not a valid URI the error is: " + use.toString(), point, use);
            }
        }
    }

    /**
     * A role type is returned only when the DTS holds exactly one definition for the URI. Null is
     * returned for a null or empty role, when none is found, and when several are found; the last
     * two cases log a warning if WARN is enabled.
     */
    @SuppressWarnings("rawtypes")
    static public XBRLRoleType getRole(String role, GenerationContext context) {
        if (role != null && !role.isEmpty()) {
            List roleType = context.dts.getRoleType(role);
            if (roleType.size() > 1) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                    context.tb.getLogger().log(Level.WARN, "There are " + roleType.size() + " different role definitions for the same role type " + role + " in the DTS. Only one of them will be used.");
            }
            else if (!roleType.isEmpty())
                return (XBRLRoleType) roleType.get(0);
            else if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                context.tb.getLogger().log(Level.WARN, "There are no role definitions for the role type " + role + " in the DTS.");
        }
        return null;
    }
}
