package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.ReferenceLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;

import java.util.Iterator;

import org.apache.logging.log4j.Level;

public abstract class ReferenceLinkAbstract extends InstructionAbstract{
	/**
	 * Returns the reference extended link for the given role. An existing extended link with that role in the
	 * current linkbase is reused, otherwise a new one is created. The role must be defined in the DTS.
	 * @param context generation context
	 * @param sRole role URI of the extended link
	 * @return the reference extended link, or null if the role is not defined or cannot be used on reference links
	 */
	protected ReferenceLinkbase createReferenceLinkbase(GenerationContext context, String sRole){
		XBRLRoleType ptRoleType=null;
		boolean bNewLinkbase=false;
		
		
		try{
			// getRoleType returns a list. An empty list raises IndexOutOfBoundsException, which is
			// treated as "role not defined". When there are several matches, the first is used.
			ptRoleType=context.dts.getRoleType(sRole).get(0);
		}
		catch (IndexOutOfBoundsException ex){
			ptRoleType=null;
		}
		
		if (ptRoleType==null){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Role URI: "+sRole+" is not a standard role and is not defined in the DTS. You may need to include the schema where the role is defined in a LOAD instruction or use a ROLE instruction to define it");
			return null;
		}
		
		// Only create a completely NEW structure of linkbases
		// with this specific document.
		if ("create-new".equals(context.props.getProperty("http://www.reportingstandard.com/properties/dts-builder/extended-links-policy")))
			bNewLinkbase=true;
		else if (context.lb==null)
			bNewLinkbase=true;
		else{
			// Reuses the first reference link with this role in the current linkbase. Later
			// instructions with the same role add to that link instead of creating another.
			Iterator<XBRLExtendedLink> iter=context.lb.getDocumentRootNode().getExtendedLinks(ptRoleType);
			bNewLinkbase=true;
			while (bNewLinkbase && iter.hasNext()) {
				XBRLExtendedLink exl=iter.next();
				if (exl instanceof ReferenceLinkbase) {
					context.exlb=exl;
					bNewLinkbase=false;
				}
			}
		}
		
		if (bNewLinkbase){
			// The used-on check runs only when a new extended link is created. A reused link is
			// not checked again.
			if (!ptRoleType.isUsedOn(ReferenceLinkbase.lbType)){
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,  context.instructionPoint.toString() + " " + instruction + ": role URI:"+sRole + " Cannot be used in "+ XMLTools.qnameToString2(ReferenceLinkbase.lbType)+". Add 'R' to parameter 2 of the ROLE instruction.");
				return null;
			}
			
			// The link is built before the linkbase exists when context.lb is null. In that case
			// it is added explicitly to the newly created linkbase below.
			context.exlb=new ReferenceLinkbase(context.lb,ptRoleType);
			if (context.lb==null){
				context.lb=new XBRLLinkbase(context.tx);
				context.lb.getDocumentRootNode().addExtendedLink(context.exlb);
			}
		}
		
		// context.exlb is also left set, so following instructions in the block use this extended
		// link.
		return (ReferenceLinkbase) context.exlb;
	}

}
