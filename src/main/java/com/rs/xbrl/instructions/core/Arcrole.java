/*
 * Defines a custom arcrole type in the taxonomy during phase 3. executePh3 walks right from the
 * instruction cell, reading in order the arcrole ID, a comma-separated used-on list, the URI, an
 * optional definition and the cycles-allowed value, and fills a new XBRLArcroleType as it goes. An
 * ID that is rejected returns at once. Other failures log errors and clear valid. The type is
 * added to the root node of the open taxonomy only if every read succeeded and context.tx is set.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLRuntimeException;
import com.ihr.xbrl.om.exLinks.CalculationLinkbase;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.LabelLinkbase;
import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.exLinks.ReferenceLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLUsedOn;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class Arcrole extends InstructionAbstract implements InstructionPhase3 {
    @Override
    public void executePh3(GenerationContext context) {
    
        XBRLArcroleType arcroleType = XBRLArcroleType.make(context.dts) ;
        arcroleType.setVirtual(false);
        
        String uri = null ;
        String std_label_text = null;
        String std_label = null;

        // Read uri and definition
        ExcelSheetPoint arcrole = null ;
        ExcelSheetPoint label = null ;
        boolean valid = true ;

        try {
            // One sheet point is reused and moved right at each step, so the order of reads fixes
            // the columns: ID at +1, used-on at +2, URI at +3, definition at +4, cycles at +5.
            arcrole = context.instructionPoint.clone().right(1);
            // Read and set the arcrole ID
            String arcroleIDText = arcrole.getContentAsString().trim() ;
            try {
                arcroleType.setId(arcroleIDText);
            }
            catch (XBRLInconsistentDTSException ide) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                    context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " ARCROLE: the arcrole definition on cell " + arcrole.toString() + " has an invalid value for the arcrole ID. The invalid value is \"" + arcroleIDText +"\"");
                // Returning here skips the taxonomy check as well, so no further message is logged
                // and nothing is added.
                return ;
            }
            // Gets used on
            arcrole.right() ;
            String usedOnText = arcrole.getContentAsString().trim() ;
            // The used-on list is split on commas and each token is trimmed, so "P,C" and "P, C"
            // both give two standard arcs.
            StringTokenizer tokens = new StringTokenizer(usedOnText, ",") ;
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken().trim() ;
                // Each of the five letters maps to the standard arc of one standard linkbase kind.
                // Any other token is resolved as a QName, and an empty cell yields no used-on
                // entries.
                if ("P".equals(token))
                    XBRLUsedOn.make(arcroleType, PresentationLinkbase.standard_arc) ;
                else if ("C".equals(token))
                    XBRLUsedOn.make(arcroleType, CalculationLinkbase.standard_arc) ;
                else if ("D".equals(token))
                    XBRLUsedOn.make(arcroleType, DefinitionLinkbase.standard_arc) ;
                else if ("L".equals(token))
                    XBRLUsedOn.make(arcroleType, LabelLinkbase.standard_arc) ;
                else if ("R".equals(token))
                    XBRLUsedOn.make(arcroleType, ReferenceLinkbase.standard_arc) ;
                else {
                    QName qn = context.tb.getQName(token, context, context.tx, context.lb) ;
                    // A token that does not resolve to a QName is dropped, and no message is
                    // logged here.
                    if (qn != null)
                        XBRLUsedOn.make(arcroleType, qn) ;
                }
            }
            
            // Gets URI
            arcrole.right() ;
			// The URI may be written in the cell or referenced from it. A failure throws to the
			// outer catch, which skips the reading of the definition and the cycles value.
			uri = TaxonomyBuilderUtils.getURIatPoint(arcrole, context.wb).toString() ;
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
                context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " ARCROLE: " + uri);
            arcroleType.setRoleAndArcroleURI(uri) ;
            // Gets the definition value
            arcrole.right() ;
            // The definition is optional. If its cell cannot be read, std_label stays null and the
            // arcrole gets a null definition.
            try {
                std_label_text  = arcrole.getContentAsString().trim() ;
            }
            catch (SheetPointAccessException e) {
                // Ok, facultative
            }
            if (std_label_text != null && std_label_text.length() > 0) {
                try {
                    // The definition text is first tried as a cell reference. If it is not one,
                    // the text is the definition. If the referenced cell cannot be read, a warning
                    // is logged and the text is used as well.
                    label = new ExcelSheetPoint(std_label_text, context.wb);
                    std_label = label.getContentAsString();
                }
                catch (InvalidSheetPointException sie) {
                    // Not a cell reference, the text is the definition itself
                    std_label = std_label_text;
                }
                catch (SheetPointAccessException spae) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                        context.tb.getLogger().log(Level.WARN, context.instructionPoint.toString() + " ARCROLE: Cannot read cell definition at " + (label == null ? arcrole : label).toString() + " Error is: " + spae.getMessage() + " Arcrole definition will be set to '" + std_label_text + "'");
                    std_label = std_label_text;
                }
            }

            // Read cycles allowed
            arcrole.right() ;
            try {
                // getCyclesAllowed turns the text into an Integer and returns null for
                // unrecognised text. setCyclesAllowed still receives that null, but clearing valid
                // stops the type from being added.
                Integer cycles = XBRLArcroleType.getCyclesAllowed(arcrole.getContentAsString().trim()) ;
                if (cycles == null) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                        context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " ARCROLE: invalid value for cycles allowed. Valid values are 'none', 'undirected' or 'any' without quotes");
                    valid = false ;
                }
                arcroleType.setCyclesAllowed(cycles) ;
            }
            catch (SheetPointAccessException e) {
                // A missing cycles cell logs an error and marks the arcrole invalid, so it is not
                // added.
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                    context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " ARCROLE: Cannot obtain a value for cycles allowed at "+ arcrole.toString() + " error is " + e.getMessage());
                valid = false ;
            }
        }
        catch (SheetPointException e) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " ARCROLE: Cannot read parameter at:" + arcrole.toString());
            valid = false ;
        }
        
        // Validates
        if (context.tx == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " ARCROLE: instruction at " + arcrole.toString() +". Not inside BOT - EOT instructions block");
            valid = false ;
        }
        
        if (valid) {
            // Sets the rest of properties
            arcroleType.setDefinition(std_label) ;
            // Add it to the application schema
            try {
                // If adding to the taxonomy root throws, the error is logged and the arcrole is
                // left out.
                context.tx.getTaxonomyRootNode().addChild(arcroleType);
            }
            catch (XBRLRuntimeException rte) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                    context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " Error generating role " + uri + " exception is:" + rte.getMessage()) ;
            }
        }
    }
}
