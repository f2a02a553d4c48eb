/*
 * Builds an application-properties resource from a key/value table in the workbook.
 * executeResource reads a reference cell four columns right of the instruction and resolves it to
 * the table's first key cell. It then registers the AppProperties schema and creates the resource.
 * Next it walks down the rows, adding one property fragment for each key/value pair, until a key
 * reads "end" in any case or a key cell cannot be read. Finally it adds the resource to the
 * linkbase. A failure to read the reference cell aborts with an error, while problems in a row
 * only log warnings.
 */
package com.rs.xbrl.instructions.appprops;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.approps.XBRLAppPropsProcessor;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericResource;

import org.apache.logging.log4j.Level;

public class PropertySet extends GenericResource {
    @Override
    protected void executeResource(GenerationContext context) {
        // When valid is false, no schema location, resource or linkbase entry is created.
        boolean valid = true;
        
        // Must have a cell at the right of the instruction that points to another cell containing a property list.
        ExcelSheetPoint point = null;
        ExcelSheetPoint sheetPoint = null;
        // The reference cell's content must itself resolve to a sheet point. That point is the key
        // cell of the first row, and each value sits in the column just to its right.
        try {
            // Gets the cell containing the reference to the property list
            point = context.instructionPoint.clone().right(4);
            // Resolves the reference to the first key cell of the property list
            sheetPoint = point.getContentAsSheetPoint(context.wb);
        }
        catch (SheetPointAccessException spae) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read regular expression at " + (point == null ? "(null)" : point) + " error is " + spae.getMessage());
            valid = false;
        }
        catch (InvalidSheetPointException ispe) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read regular expression at " + (point == null ? "(null)" : point) + " error is " + ispe.getMessage());
            valid = false;
        }

        if (valid) {
            // Adds schema to schema location
            TaxonomyBuilder.addToSchemaLocation("http://www.reportingstandard.com/2014/AppProperties", "http://www.reportingstandard.com/2014/RSAppProperties.xsd", context);
            // Creates the property set resource
            XBRLResource resource = new XBRLResource(context.exlb, XBRLAppPropsProcessor.resource, false);
            // The resource is passed to doResource before any property is added. It reaches the
            // linkbase only after the loop, through addToLinkbase.
            doResource(context, resource);

            boolean finished = false;
            // A clone is used so that the down() moves in the loop leave sheetPoint unchanged.
            ExcelSheetPoint dataPoint = sheetPoint.clone();
            while (!finished) {
                // Read key value
                try {
                    // A key cell that cannot be read ends the loop in the outer catch, so a table
                    // with no END row stops at the first unreadable row.
                    String key = dataPoint.getContentAsString();
                    // key cannot have leading and trailing spaces
                    if (!key.equals(key.trim())) {
                        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                            context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + instruction + ": property key value at " + dataPoint.toString() + " contains leading or trailing spaces");
                    }
                    // Finish
                    finished = key.equalsIgnoreCase("end");
                    if (!finished) {
                        // read the property value
                        ExcelSheetPoint valuePoint = dataPoint.clone().right();
                        try {
                            String value = valuePoint.getContentAsString();
                            // value cannot contain leading and trailing spaces
                            if (!value.equals(value.trim())) {
                                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                                    context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + instruction + ": property value at " + valuePoint.toString() + " contains leading or trailing spaces");
                            }
                            // Create the fragment and add it to the resource
                            XMLFragment tuple = new XMLFragment(context.dts);
                            tuple.setNodeName(XBRLAppPropsProcessor.propertyNodeName);
                            tuple.addAttribute(XBRLAppPropsProcessor.key, key);
                            tuple.addAttribute(XBRLAppPropsProcessor.value, value);
                            resource.addChild(tuple);
                        }
                        catch (SheetPointAccessException spae) {
                            // An unreadable value skips only that property. The finally block
                            // still moves to the next row, so the table continues.
                            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                                context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + instruction + ": no value found at " + valuePoint.toString() + ". Property skiped? ");
                        }
                        finally {
                            // Moves to the next row
                            dataPoint.down();
                        }
                    }
                }
                catch (SheetPointAccessException spae) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                        context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + instruction + ": no key found at " + dataPoint.toString() + ". END instruction missing? ");
                    // Ending here still leads to addToLinkbase, so any properties read before the
                    // gap are kept.
                    finished = true;
                }
            }
            // The resource is added even when the table had no properties before END.
            addToLinkbase(context, resource);
        }    
    }
}
