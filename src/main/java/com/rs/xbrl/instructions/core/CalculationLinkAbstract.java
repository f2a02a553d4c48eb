/*
 * Resolves a role URI to a role type in the DTS and returns the calculation extended link to write
 * into for that role, either reusing one found in the current linkbase or creating a new one. The
 * result is also stored in context.exlb, and a new linkbase is put in context.lb when there is
 * none yet, so later instructions see both. Errors are logged and reported by returning null.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.CalculationLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;

import java.util.Iterator;

import org.apache.logging.log4j.Level;

/**
 * Specialization of the {@link InstructionAbstract} abstract class - 
 *    Preprocessor for the generations of relationship base instructions
 */
public abstract class CalculationLinkAbstract extends InstructionAbstract {
      
   protected CalculationLinkbase createCalculationLinkbase(GenerationContext context, String roleURIStr) {
      XBRLRoleType role = null;
      boolean mustCreate = false;
   
      // GET ROLE TYPE
      try {
         // Only the first role type returned for the URI is used; an empty result ends up in the
         // null branch below.
         role = (XBRLRoleType)context.dts.getRoleType(roleURIStr).get(0); 
      }
      catch(IndexOutOfBoundsException e) { 
         role = null;
      }
      if(role == null) {
         if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
            context.tb.getLogger().log(Level.ERROR, 
                  "Role URI: " + roleURIStr + " is not a standard role and is not defined " + 
                  "in the DTS. You may need to include the schema where the role is defined in a LOAD instruction or " +
                  "use a ROLE instruction to define it");   
         return null;
      }
      
      // The extended-links-policy property set to create-new forces a fresh extended link even
      // when one for the role already exists.
      if("create-new".equals(context.props.getProperty("http://www.reportingstandard.com/properties/dts-builder/extended-links-policy"))) {
         mustCreate = true;
      }
      else {
         if(context.lb == null) 
            mustCreate = true;
         else {
            // Check if an extended link for this role is there
            Iterator i = 
                  context.lb.getDocumentRootNode().getExtendedLinks(role);

            // Otherwise the first calculation link already holding this role is reused.
            mustCreate = true;
            // The loop stops at the first calculation link found for the role and keeps it in
            // context.exlb; links of other kinds are passed over.
            while(mustCreate && i.hasNext()) {
               Object exl = i.next();
               if(exl instanceof CalculationLinkbase) {
                  context.exlb = (CalculationLinkbase)exl;
                  mustCreate = false;
               }
            }
         }
      }
      
      if(mustCreate) {
         // A new link is only allowed when the role type may be used on calculation links;
         // otherwise nothing is created and null is returned.
         if(!role.isUsedOn(CalculationLinkbase.lbType)) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
               context.tb.getLogger().log(Level.ERROR, 
                     context.instructionPoint.toString() +
                     " " + instruction + ": role URI:" + roleURIStr + " Cannot be used in " + XMLTools.qnameToString2(CalculationLinkbase.lbType) +
                     ". Add 'C' to parameter 2 of the ROLE instruction.");   
            return null;
         }
         
         context.exlb = new CalculationLinkbase(context.lb, role);
         // With no current linkbase, a new one is built on context.tx and the new extended link is
         // added to its root node.
         if(context.lb == null) {
            context.lb = new XBRLLinkbase(context.tx);
            context.lb.getDocumentRootNode().addExtendedLink(context.exlb);
         }
      }
      
      return (CalculationLinkbase)context.exlb;
   }
}
