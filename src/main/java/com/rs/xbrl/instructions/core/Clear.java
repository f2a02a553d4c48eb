/*
 * Handles the CLEAR instruction in phase 3 by emptying the cacheDims, cacheDomains,
 * cacheHypercubes and cacheDimUse collections of context.dpContext and the global QNames, and by
 * replacing the global namespace context with a new XBRLNamespaceContext, so later instructions
 * start from none of the earlier cached entries.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.XBRLNamespaceContext;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

public class Clear extends InstructionAbstract implements InstructionPhase3 {

   @Override
   public void executePh3(GenerationContext context) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
         context.tb.getLogger().log(Level.TRACE,
               context.instructionPoint.toString()
               + " CLEAR:");
      context.dpContext.cacheDims.clear();
      context.dpContext.cacheDomains.clear();
      context.dpContext.cacheHypercubes.clear();
      context.dpContext.cacheDimUse.clear();
      context.globalNamespaces = new XBRLNamespaceContext();
      context.globalQNames.clear();      
   }

}
