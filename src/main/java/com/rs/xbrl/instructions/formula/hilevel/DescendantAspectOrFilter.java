/*
 * Explicit dimension/member filter that uses the descendant axis. getFilterFragment passes
 * "descendant" to the shared builder. getAspectFragment returns null, so only a filter resource is
 * produced.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.rs.xbrl.instructions.GenerationContext;

public class DescendantAspectOrFilter extends DimensionAndMemberAspectOrFilter 
{
	public DescendantAspectOrFilter(String aspect, ConceptParserResult cpDimension, ConceptParserResult cpMember, String role) 
	{
		super(aspect, cpDimension, cpMember, role);
	}

	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) 
	{
		return null;
	}

	@Override
	public XBRLResource getFilterFragment(GenerationContext ctx) 
	{
		return super.getFilterFragment(ctx, "descendant");
	}
}
