package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;

import java.util.Iterator;

import org.apache.logging.log4j.Level;

/** Provides helper methods to handle generic links.
 *
 */
public abstract class GenericLinkAbstract extends InstructionAbstract {
	
	/**
	 * Finds an extended link of the specified role in the current linkbase or creates
	 * a new generic one, and sets it as the current extended link.
	 * 
	 * @param context {@link GenerationContext}
	 * @param uri role URI
	 * @return {@link GenericLinkbase} generic linkbase, null in case of error
	 */
	protected GenericLinkbase createGenericLinkbase(GenerationContext context, String uri) {
		/* Validates Role */
		XBRLRoleType role = null;
		// Stays null when an existing extended link is reused. The return value then comes from
		// context.exlb.
		GenericLinkbase glb = null;
		
		//Finds the role type
		try {
		 // getRoleType returns a list. An empty list makes get(0) throw, and that is treated as an
		 // unknown role.
		 role = (XBRLRoleType) context.dts.getRoleType(uri).get(0);
		} catch (IndexOutOfBoundsException e) {role = null;}
		
		if (role == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Role URI: " + uri +
					" is not a standard role and is not defined in the DTS. You may need to include the schema where the role is defined in a LOAD instruction or use a ROLE instruction to define it" );
			return null;
		} else {
			boolean createNew = false;
			// With the "create-new" policy, an existing extended link with the same role is never
			// reused.
			if ("create-new".equals(context.props.getProperty("http://www.reportingstandard.com/properties/dts-builder/extended-links-policy"))) {
				createNew = true;
			} else if (context.lb == null){
				createNew = true;
			} else {
				//Finds an existing extended linkbase of the right role type
				Iterator<XBRLExtendedLink> iter = context.lb.getDocumentRootNode().getExtendedLinks(role);
				// The first generic extended link with this role in the current linkbase is reused.
				createNew = true;
				while (iter.hasNext()) {
					XBRLExtendedLink exl = iter.next();
					if (exl instanceof GenericLinkbase) {
						context.exlb = exl;
						createNew = false;
						break;
					}
				}
			}


			if (createNew) {
				// Only a new link checks that the role is allowed on generic links. A reused link
				// skips this check.
				if (!role.isUsedOn(GenericLinkbase.lbType)) {
					if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " " + instruction +": role URI:"+
							uri +	" Cannot be used in " + XMLTools.qnameToString2(GenericLinkbase.lbType) + ". Add 'G' to parameter 2 of the ROLE instruction." );
					return null;
				}


				//Creates the linkbase of type G + LINK 
				glb = new GenericLinkbase(context.lb, role);
				context.exlb = glb;
				if (context.lb == null) {
					context.lb =  new XBRLLinkbase(context.tx);
					context.lb.getDocumentRootNode().addExtendedLink(glb);
				}
			}
			
			
			
		}
		
		return (GenericLinkbase) context.exlb;
	}
	
	
	protected GenericLinkbase createGenericLinkbaseFormulaHiLevelInstructions(GenerationContext context, String uri) {
	
		/*
		 * Requires roleRef / arcroleRef in generic linkbases while the linkbase is created and
		 * restores the previous value of the property afterwards.
		 */
		String x = context.dts.getProperties().getProperty("http://www.reportingstandard.com/properties/generic-linkbase/require-roleRef-arcroleRef", "UNSET");
		// The "UNSET" default tells an absent property apart from a set one, so finally can remove
		// the property instead of storing a value it never had.
		try {
			context.dts.setProperty("http://www.reportingstandard.com/properties/generic-linkbase/require-roleRef-arcroleRef", "true");

			return createGenericLinkbase(context, uri);

			
		} finally {
			// Runs even if createGenericLinkbase throws, so the forced "true" never outlives this
			// call.
			if ("UNSET".equals(x)) {
				context.dts.getProperties().remove("http://www.reportingstandard.com/properties/generic-linkbase/require-roleRef-arcroleRef");
			} else {
				context.dts.setProperty("http://www.reportingstandard.com/properties/generic-linkbase/require-roleRef-arcroleRef", x);
			}
		}
	}
}
