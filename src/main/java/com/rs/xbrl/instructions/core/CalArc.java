/*
 * Reads the parameters of a CALARC row and, when the role URI can be read, passes that role, an
 * optional target point and the standard calculation arc to the inherited generateArc. The two
 * overrides tie the instruction to the calculation linkbase class and to the message reported when
 * it is placed outside its enclosing block.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.CalculationLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

/**
 *    <b>CALARC</b>
 *   <I>Container instruction: it has to be placed
 *      inside a BOCALLINK instruction block</I>
 *   <BR>Generates an XBRL Summation-item
 *      relationship arc in the Calculation Linkbase.
*/              

public class CalArc extends Relationship {

   @Override
   protected void executeArc(GenerationContext context) {
      ExcelSheetPoint point = null, targetPoint = null;
      boolean parsOK = true;     // boolean to be used to condition the generation code execution
      
      String roleURIStr = null;  
      
      // read parameters
      try {
         // The point starts one column right of the instruction cell, on parameter 1; a failure
         // here or in reading the URI abandons the whole instruction.
         point = context.instructionPoint.clone().right(1);
         // parameter 1 : role URI
         roleURIStr = TaxonomyBuilderUtils.getURIatPoint(point, context.wb).toString();
         // parameter 5 : target point    
         point.right().right().right();  
         try {
            point.right();      
            // Parameter 5 holds a cell address as text; an empty or unparsable address only leaves
            // the target null instead of failing the instruction.
            targetPoint = new ExcelSheetPoint(point.getContentAsString(), context.wb);
         }
         catch (SheetPointException e) {
            targetPoint = null;
         }       
      }
      catch(SheetPointException e) {
         if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
            context.tb.getLogger().log(Level.ERROR, 
                  context.instructionPoint.toString() + 
                  " " + instruction + ": Cannot read parameter at:" + point.toString());
         parsOK = false;
      }       
      
      if(parsOK) {
         if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
            context.tb.getLogger().log(Level.TRACE, 
                  context.instructionPoint.toString() + 
                  " " + instruction + 
                  " From:" + fromId + " -> To:" + toId);

         generateArc(context, roleURIStr, targetPoint, CalculationLinkbase.standard_arc);

      }    
   }

   
   @Override
   protected Class<? extends XBRLExtendedLink> getLinkbaseClass() {
      return CalculationLinkbase.class;
   }
   
   
   @Override
   protected String getLinkbaseErrorMessage() {
      return "the instruction is NOT inside a BOCALLINK - EOCALLINK instruction block";
   }
}
