/*
 * Base class for instructions that open a label extended link. createLabelLinkbase checks that the
 * link role is defined in the DTS, then either reuses the first label link with that role in
 * context.lb or makes a new one. A new linkbase is created for context.tx if none is open. The
 * chosen link is stored in context.exlb, where later instructions such as labels and label arcs
 * find it. The method returns that link, or null when the role is unknown or not usable on label
 * links.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.LabelLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;

import java.util.Iterator;

import org.apache.logging.log4j.Level;

public abstract class LabelLinkAbstract extends InstructionAbstract
{	
	
	protected LabelLinkbase createLabelLinkbase(GenerationContext context, String linkRole)
	{
		boolean bOk = true;
		
		
		XBRLRoleType rt = null;
		try
		{
			// An empty result list throws IndexOutOfBoundsException, which is treated as an
			// undefined role.
			rt = (XBRLRoleType) context.dts.getRoleType(linkRole).get(0);
		}
		catch (IndexOutOfBoundsException e)
		{
			rt = null;
		}
		if (rt == null) // Role is not defined
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						"Role URI: " + linkRole + " is not a standard role and is not defined in the DTS. You may need to include the schema where the role is defined in a LOAD instruction or use a ROLE instruction to define it");
			bOk = false;
		}
		else
		{					
			boolean bMakeNew = false;
			// The value "create-new" always makes a new extended link; any other value, or none,
			// reuses an existing label link with this role when one exists.
			String extLinkpolicy = context.props.getProperty("http://www.reportingstandard.com/properties/dts-builder/extended-links-policy");
									
			if ("create-new".equals(extLinkpolicy))
			{
				bMakeNew = true;
			}
			else
			{
				if (context.lb == null) // There is no linkbase yet. Just made a new extended link
				{
					bMakeNew = true;
				}
				else // This policy works only with existing linkbases.
				{
					Iterator<XBRLExtendedLink> it = context.lb.getDocumentRootNode().getExtendedLinks(rt);
					// Only the first label link that matches is reused. The usedOn check below
					// applies only to newly made links.
					bMakeNew = true;
					// The loop stops at the first LabelLinkbase found and stores it in
					// context.exlb.
					while (bMakeNew && it.hasNext())
					{
						XBRLExtendedLink exl = it.next();
						if (exl instanceof LabelLinkbase)
						{
							context.exlb = exl;
							bMakeNew = false;
						}
					}
				}
			}
								
			if (bMakeNew)
			{
				if (!rt.isUsedOn(LabelLinkbase.lbType)) 
				{
					
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " " + instruction + ": role URI:" + linkRole
								+ " Cannot be used in " + XMLTools.qnameToString2(LabelLinkbase.lbType) + ". Add 'L' to parameter 2 of the ROLE instruction.");
					bOk = false;
				}
				else
				{
					// When no linkbase is open, the link is built with a null parent, and a new
					// linkbase for context.tx is then created with the link added to its root.
					context.exlb = new LabelLinkbase(context.lb, rt);
					if (context.lb == null)
					{
						context.lb = new XBRLLinkbase(context.tx);
						context.lb.getDocumentRootNode().addExtendedLink(context.exlb);						
					}
				}
			}
		}
		
		if (bOk)
		{
			// On failure null is returned and context.exlb keeps whatever value it had before the
			// call, so callers have to check the return value.
			return (LabelLinkbase) context.exlb;
		}
		else
		{
			return null;
		}
		
	}
}
