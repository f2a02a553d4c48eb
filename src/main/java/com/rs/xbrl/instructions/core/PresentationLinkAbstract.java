/*
 * Finds or creates the presentation extended link for a role URI, which must resolve to a role
 * type in the DTS. An existing link for that role in the open linkbase is reused. A new one is
 * made when the extended-links-policy property is create-new or no linkbase is open. The chosen
 * link is stored in context.exlb, and context.lb is filled with a new linkbase for the current
 * taxonomy when it was null.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Level;

public abstract class PresentationLinkAbstract extends InstructionAbstract {

	protected PresentationLinkbase createPresentationLinkbase(GenerationContext context, String roleURI) {
		XBRLRoleType roletype;
		List<XBRLRoleType> foundRoleTypes = null;
		try {
			// An empty role list throws on get(0) and counts as an undefined role.
			foundRoleTypes = context.dts.getRoleType(roleURI);
			roletype = foundRoleTypes.get(0);
		} catch (IndexOutOfBoundsException e) {
			roletype = null;
		}

		if (roletype == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "Role URI: "+roleURI+" is not a standard role and is not defined in the DTS. You may need to include the schema where the role is defined in a LOAD instruction or use a ROLE instruction to define it");
			}
			return null;
		}
		
		boolean createNew = false;
		// reuse an existing extended link for the role unless the policy or the context requires a new one
		if ("create-new".equals(context.props.getProperty("http://www.reportingstandard.com/properties/dts-builder/extended-links-policy"))) {
			createNew = true;
		} else {
			if (context.lb == null) {
				createNew = true;
			} else {
				// The first presentation link for this role in the open linkbase is reused and
				// becomes context.exlb. Links of other types with the same role are passed over.
				Iterator<?> i = context.lb.getDocumentRootNode().getExtendedLinks(roletype);
				createNew = true;
				while (createNew && i.hasNext()) {
					Object exl = i.next();
					if (exl instanceof PresentationLinkbase) {
						context.exlb = (XBRLExtendedLink) exl;
						createNew = false;
					}
				}
			}
		}
		if (createNew) {			
			// The role check applies only to new links, and a reused link is returned without it.
			if (!(roletype.isUsedOn(PresentationLinkbase.lbType))) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,context.instructionPoint.toString() + " " + instruction + ": role URI:" + roleURI + " Cannot be used in "
									+ XMLTools.qnameToString2(PresentationLinkbase.lbType) + ". Add 'P' to parameter 2 of the ROLE instruction.");
				}
				return null;
			}

			// context.lb is still the parent here; when it is null the link is created without one
			// and then added to a new linkbase for the current taxonomy.
			context.exlb = new PresentationLinkbase(context.lb, roletype);
			if (context.lb == null) {
				context.lb = new XBRLLinkbase(context.tx);
				context.lb.getDocumentRootNode().addExtendedLink(context.exlb);
			}
		}
		// Returns the shared context.exlb, which stays set after this call returns.
		return (PresentationLinkbase) context.exlb;		
	}
}
