/*
 * Shared base for explicit dimension filters built from a parsed dimension and member.
 * getFilterFragment writes the dimension qname and the member qname. When an axis is given, it
 * also finds the domain-member arcrole and collects the roles of definition linkbases in which the
 * member has outgoing domain-member relationships. From these and the optional role parameter it
 * picks a link role, then appends linkrole, arcrole and axis under the member element. A null
 * result means no filter was built; the role cases log their reason.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.DTSBase;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLExplicitDimensionFilter;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;

import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public abstract class DimensionAndMemberAspectOrFilter implements AspectOrFilter 
{
	/**
	 * Only its concept is used, as the filter's dimension qname.
	 */
	protected ConceptParserResult cpDimension; 
	/**
	 * Its concept gives the member qname and is also the concept whose domain-member networks
	 * decide the link role.
	 */
	protected ConceptParserResult cpMembers;
	/**
	 * Used only in log messages and as the toString result.
	 */
	protected String aspect;
	/**
	 * Optional link role URI from the parameter; null means the role must be inferred from the
	 * member's networks.
	 */
	protected String role;
	public DimensionAndMemberAspectOrFilter(String aspect, ConceptParserResult cpDimension, ConceptParserResult cpMember, String role)
	{
		this.cpDimension = cpDimension;
		this.cpMembers = cpMember;
		this.aspect = aspect;
		this.role = role;
	}
	

	
	/**
	 * Subclasses pass child, child-or-self, descendant or descendant-or-self as the axis; a null
	 * axis returns a plain dimension/member filter with no role resolution.
	 */
	public XBRLResource getFilterFragment(GenerationContext ctx, final String axis)
	{
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/dimension", "http://www.xbrl.org/2008/dimension-filter.xsd", ctx);
		XBRLResource xbrlResource = new XBRLResource(ctx.exlb, XBRLExplicitDimensionFilter.resourceName, false);
		
		XMLFragment dimension = new XMLFragment(ctx.dts);
		dimension.setNodeName(new QName(XBRLExplicitDimensionFilter.resourceName.getNamespaceURI(), "dimension", XBRLExplicitDimensionFilter.resourceName.getPrefix()));
		xbrlResource.addChild(dimension);
		
		XMLFragment qnameDim = new XMLFragment(ctx.dts);
		qnameDim.setNodeName(new QName(XBRLExplicitDimensionFilter.resourceName.getNamespaceURI(), "qname", XBRLExplicitDimensionFilter.resourceName.getPrefix()));
		qnameDim.setValue(XMLTools.qnameValue(this.cpDimension.getConcept()));
		dimension.addChild(qnameDim);
		
		XMLFragment member = new XMLFragment(ctx.dts);
		member.setNodeName(new QName(XBRLExplicitDimensionFilter.resourceName.getNamespaceURI(), "member", XBRLExplicitDimensionFilter.resourceName.getPrefix()));
		xbrlResource.addChild(member);
		
		XMLFragment qnameMem = new XMLFragment(ctx.dts);
		qnameMem.setNodeName(new QName(XBRLExplicitDimensionFilter.resourceName.getNamespaceURI(), "qname", XBRLExplicitDimensionFilter.resourceName.getPrefix()));
		qnameMem.setValue(XMLTools.qnameValue(this.cpMembers.getConcept()));
		member.addChild(qnameMem);
		
		// With no axis, no arcrole lookup is done and the member element holds only its qname.
		if(axis == null) return xbrlResource;
		
		/*Get The arcrole*/
		XBRLArcroleType arcroleType = null;
		try
		{
			// Only the first domain-member arcrole type is used; if none is registered, null is
			// returned without a log message.
			arcroleType = (XBRLArcroleType) ctx.dts.getArcroleType(XDTProcessor.domain_member_arcrole_URI).get(0);
		}catch(IndexOutOfBoundsException ex)
		{
			arcroleType = null;
		}
		if(arcroleType == null)
		{
			return null;
		}
		
		String linkRole = null;
		XBRLRoleType oneRole = null;
		XMLFragment cc = ctx.dts.getConcept(this.cpMembers.getConcept());
		ArrayList<XBRLRoleType> roles = new ArrayList<>();
		try {
			
			// Each relationship base of the member concept is checked. Only definition linkbases
			// in which the member has at least one outgoing domain-member arc add their role, and
			// a role equal to the parameter is taken as the link role right away.
			for(Iterator<?> i = cc.getRelationshipsBases(); i.hasNext();)
			{
				
				
				DTSBase dtsBase = (DTSBase) i.next();
				if(dtsBase.getLinkbaseType().equals(DefinitionLinkbase.lbType))
				{
					if(cc.getFromRelationships(arcroleType, dtsBase).hasNext())
					{
						XBRLRoleType role = dtsBase.getRole();
						roles.add(role);
						if(this.role != null && this.role.equals(role.getRoleAndArcroleURI()))
						{
							linkRole = this.role;
						}
					}
				}
			}
		} catch (XBRLValidationException e) {
			// A validation error while reading relationships abandons the filter without logging.
			return null;
		}
		// Worked cases: networks only in role R and no parameter gives R through the fallback
		// below. Networks in R1 and R2 with parameter R2 keeps R2 from the loop. Networks in R1
		// and R2 with parameter P that matches neither still uses P, with a warning.
		if(roles.size() == 1)
		{
			oneRole = roles.get(0);
			if(this.role != null)
			{
				// A parameter that differs from the only network role is still used, with a
				// warning; a matching one is used silently.
				if(!this.role.equals(oneRole.getRoleAndArcroleURI())) if (LogUtils.isEnabledFor(ctx.tb.getLogger(), org.apache.logging.log4j.Level.WARN))
					ctx.tb.getLogger().log(org.apache.logging.log4j.Level.WARN, "Processing aspect " + aspect + " the member contains domain-member networks only in role " + oneRole.getRoleAndArcroleURI() + 
							" but role " + this.role + " is indicated in the parameter. The role in the parameter will be used and may never select nodes.");
				linkRole = this.role;
			}
		}else if(roles.size() == 0)
		{
			// With no networks, a parameter is required; without one the filter fails.
			if(this.role == null)
			{
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), org.apache.logging.log4j.Level.ERROR))
					ctx.tb.getLogger().log(org.apache.logging.log4j.Level.ERROR, "Processing aspect " + aspect + " the member contains no domain-member networks!");
				return null;
			}else
			{
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), org.apache.logging.log4j.Level.WARN))
					ctx.tb.getLogger().log(org.apache.logging.log4j.Level.WARN, "Processing aspect " + aspect + " the member contains no domain-member networks but role " + this.role + 
							" is indicated in the parameter. The role in the parameter will be used and may never select nodes.");
				linkRole = this.role;
			}
		}else
		{
			// Several networks and no parameter is ambiguous: the log lists the candidate roles
			// and the filter fails. A parameter that matched in the loop has already set linkRole
			// and passes through both branches.
			if(linkRole == null && this.role == null)
			{
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), org.apache.logging.log4j.Level.ERROR))
					ctx.tb.getLogger().log(org.apache.logging.log4j.Level.ERROR, "Processing aspect " + aspect + " the member contains multiple domain-member networks. Choose one of the following networks in the next argument " + showRoles(roles) + ".");
				return null;
			}else if(linkRole == null && this.role != null)
			{
				if (LogUtils.isEnabledFor(ctx.tb.getLogger(), org.apache.logging.log4j.Level.WARN))
					ctx.tb.getLogger().log(org.apache.logging.log4j.Level.WARN, "Processing aspect " + aspect + " the member contains multiple domain-member networks " + showRoles(roles) + " but none of them is equal to the supplied parameter " + this.role + ". The role in the parameter will be used and may never select nodes.");
				linkRole = this.role;
			}
		}
		// Reached only with exactly one network and no parameter; that network's role becomes the
		// link role.
		if(linkRole == null && oneRole != null)
		{
			linkRole = oneRole.getRoleAndArcroleURI();
		}
		
		// linkrole, arcrole and axis are appended in that order after the member qname, all as
		// children of the member element.
		XMLFragment linkrole = new XMLFragment(ctx.dts);
		linkrole.setNodeName(new QName(XBRLExplicitDimensionFilter.resourceName.getNamespaceURI(), "linkrole", XBRLExplicitDimensionFilter.resourceName.getPrefix()));
		linkrole.setValue(new AnyURIValue(linkRole));
		member.addChild(linkrole);
		
		XMLFragment arcrole = new XMLFragment(ctx.dts);
		arcrole.setNodeName(new QName(XBRLExplicitDimensionFilter.resourceName.getNamespaceURI(), "arcrole", XBRLExplicitDimensionFilter.resourceName.getPrefix()));
		arcrole.setValue(new AnyURIValue(XDTProcessor.domain_member_arcrole_URI));
		member.addChild(arcrole);
		
		XMLFragment axis_node = new XMLFragment(ctx.dts);
		axis_node.setNodeName(new QName(XBRLExplicitDimensionFilter.resourceName.getNamespaceURI(), "axis", XBRLExplicitDimensionFilter.resourceName.getPrefix()));
		axis_node.setValue(new StringValue(axis));
		member.addChild(axis_node);
		
		return xbrlResource;
	}
	
	/**
	 * Joins role URIs with " or ", so roles A and B give "A or B"; an empty list gives an empty
	 * string.
	 */
	private String showRoles(final ArrayList<XBRLRoleType> roles) 
	{
		StringBuilder sb = new StringBuilder();
		for(XBRLRoleType xbrlR: roles)
		{
			if(sb.length() > 0) sb.append(" or ");
			sb.append(xbrlR.getRoleAndArcroleURI()); 
		}
		return sb.toString();
	}
	@Override
	public String toString() 
	{
		return this.aspect;
	}
}
