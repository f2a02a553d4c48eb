/*
 * Finds or creates the definition extended link for a role URI and stores it in context.exlb, so
 * that later arc instructions add to it. The role must be declared in the DTS. A property, and
 * whether a linkbase is already open in context.lb, decide whether an existing link with that role
 * is reused or a new one is built. When no linkbase is open, a new one is created around the link.
 * Each failure is logged and returns null, leaving context.exlb unchanged.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;

import java.util.Iterator;

import org.apache.logging.log4j.Level;

public abstract class DefinitionLinkAbstract extends InstructionAbstract {
	
	protected  DefinitionLinkbase createDefinitionLinkbase(GenerationContext context, String roleURI) {
        XBRLExtendedLink exlb = null; // existing extended link found in the linkbase
        XBRLRoleType rt = null;
        try {
        	// getRoleType returns a list; an empty list throws IndexOutOfBoundsException, which is
        	// handled the same way as an undefined role.
        	rt = (XBRLRoleType) context.dts.getRoleType(roleURI).get(0);
        } catch (IndexOutOfBoundsException e) {
        	rt = null;
        }
		if (rt == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR, "Role URI: " + roleURI + " is not a standard role and is not defined in the DTS. You may need to include the schema where the role is defined in a LOAD instruction or use a ROLE instruction to define it" );
			return null;
		}
        boolean createNew = false;
		String extendedLinkPolicy =  context.props.getProperty("http://www.reportingstandard.com/properties/dts-builder/extended-links-policy"); 
		// Only the exact value "create-new" forces a new extended link. Any other value, or no
		// property at all, reuses a matching link in the open linkbase.
		if ("create-new".equals(extendedLinkPolicy)) createNew = true;
        else if (context.lb == null) createNew = true;
        else {
            Iterator<XBRLExtendedLink> i = context.lb.getDocumentRootNode().getExtendedLinks(rt); // if there is we add the arcs to it
            // note that if there are more than one linkbase of the same type using the same rolereftype, it will always get the first one
            if (i.hasNext()) {
                exlb = i.next();
                // Finding an extended link of another type for this role is an error, and no new
                // link is created in that case.
                if (!(exlb instanceof DefinitionLinkbase)) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Misplaced instruction, the extended link type is not a Definition linkbase!");
                    return null;
                }
                context.exlb = (DefinitionLinkbase) exlb;
            } else createNew = true;
        }
        if (createNew) {
	        // A new link is allowed only if the role type declares that it can be used on
	        // definition links, which the ROLE instruction's 'D' flag controls.
	        if (!rt.isUsedOn(DefinitionLinkbase.lbType)){
	            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
	            	context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " " + instruction + ": role URI:" + roleURI + " Cannot be used in " + XMLTools.qnameToString2(DefinitionLinkbase.lbType) + ". Add 'D' to parameter 2 of the ROLE instruction.");
	            return null;
	        }
            // context.lb may still be null here. Only in that case is a fresh XBRLLinkbase built
            // on context.tx and the new link added to its root explicitly.
            context.exlb = new DefinitionLinkbase(context.lb, rt);
            if (context.lb == null){ // if there is no root node, create the root node
            	context.lb =  new XBRLLinkbase(context.tx);
            	context.lb.getDocumentRootNode().addExtendedLink(context.exlb);
            }
        }
        return (DefinitionLinkbase) context.exlb;
    }
}
