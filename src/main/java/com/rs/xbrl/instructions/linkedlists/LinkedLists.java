/*
 * Reads a regular expression from the fourth cell to the right of the instruction cell. It then
 * creates a linkedlistArc from relFrom to relTo in the extended linkbase, with the expression
 * stored in the filter attribute. The linked lists schema location is registered before the
 * arcrole is looked up. The linked-list arcrole must already be in the DTS, otherwise an error is
 * logged and no arc is made. A failed read of the expression also skips the arc.
 */
package com.rs.xbrl.instructions.linkedlists;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.linkedlists.LinkedListsEngine;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericRelationship;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * Creates a linked list arc between the related resources.
 * The arc carries a regular expression read from the instruction
 * as its filter attribute.
 *
 */
public class LinkedLists extends GenericRelationship {

  @Override
  protected void executeArc(GenerationContext context) {
    // Instruction parameters.
    String contextGuide = null;
    // Declared outside the try so the error message can name the cell, or print "(null)" if the
    // point was never assigned.
    ExcelSheetPoint cgPoint = null;    

    // Read context guide parameter.
    boolean caught = true;
    try {
      // Context guide.
      cgPoint = context.instructionPoint.clone().right(4);
      // The expression is taken as is, without trimming.
      contextGuide = cgPoint.getContentAsString();
    } catch (SheetPointAccessException spae) {
      caught = false;
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
        context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read regular expression at " + (cgPoint == null ? "(null)" : cgPoint) + " error is " + spae.getMessage());
      }
    }

    // Everything is all right.
    if (caught) {
      
      // Register the linked lists schema location.
      TaxonomyBuilder.addToSchemaLocation("http://www.reportingstandard.com/2014/LinkedLists", "http://www.reportingstandard.com/2014/RSLinkedLists.xsd", context);
      
      // Arc name.
      QName qn = new QName("http://www.reportingstandard.com/2014/LinkedLists", "linkedlistArc", "linkedlist");
      
      // The arcrole is mandatory!
      XBRLArcroleType attributeRole = null;
      try {
        // Only the first arcrole type found for the URI is used. An empty result throws
        // IndexOutOfBoundsException, which leaves attributeRole null.
        attributeRole = context.dts.getArcroleType("http://reportingstandard.com/arcrole/2014/linked-list").get(0);
      } catch (IndexOutOfBoundsException e) {
        // Arcrole not defined in the DTS.
      }

      // Found the role?
      if (attributeRole == null) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
          context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot find arcrole Type " + "http://reportingstandard.com/arcrole/2014/linked-list" + " in the DTS. Please, make sure a reference to the the schema " + "http://www.reportingstandard.com/2014/RSLinkedLists.xsd" + " is referenced in the DTS.");
        }
        return;
      }

      // Parameters gathered.
      XBRLAttribute[] xbrlattr = new XBRLAttribute[1];
      // The only extra attribute on the arc is the filter named by LinkedListsEngine.filter,
      // holding the expression.
      xbrlattr[0] = new XBRLAttribute(LinkedListsEngine.filter, contextGuide);
    
      // Generate the arc.
      try {
        // A validation failure is logged and not rethrown, so the instruction ends without an arc.
        XBRLRelationship.make(context.exlb, qn, relFrom, relTo, attributeRole, xbrlattr, true);
      } catch (XBRLValidationException xve) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
          context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Validation error while creating the relationship. The error is " + xve.getMessage());
        }
      }

    }
  }    
}
