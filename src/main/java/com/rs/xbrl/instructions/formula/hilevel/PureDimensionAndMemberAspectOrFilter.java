/*
 * Turns one dimension and one member, each a parsed concept, into either a formula aspect rule or
 * a dimension filter. The constructor passes everything to the superclass, and both methods read
 * the cpDimension and cpMembers fields it holds.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.aspects.DimensionExplicitRule;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;

/**
 * Dimension and member given as a single explicit member.<br>
 * <br>
 * As aspect, produces an explicit dimension rule with the member's QName; as
 * filter, delegates to the dimension filter without an extra expression.
 */

public class PureDimensionAndMemberAspectOrFilter extends
		DimensionAndMemberAspectOrFilter {


	public PureDimensionAndMemberAspectOrFilter(String expression,
			ConceptParserResult dimension, ConceptParserResult member, String typedDomainRef) {
		super(expression, dimension, member,typedDomainRef);
	}

	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) {
		XMLFragment dimensionExplicitFragment = new XMLFragment(dts);
		dimensionExplicitFragment
				.setNodeName(DimensionExplicitRule.resourceName);
		// The attribute name is the local part of the XDT dimension QName, so the rule carries an
		// unprefixed dimension attribute holding the dimension concept's QName text.
		dimensionExplicitFragment.addAttribute(
				XDTProcessor.dimensionQName.getLocalPart(),
				XMLTools.qnameValue(cpDimension.getConcept()));

		XMLFragment memberFragment = new XMLFragment(dts);
		memberFragment.setNodeName(DimensionExplicitRule.member);
		dimensionExplicitFragment.addChild(memberFragment);

		// The member QName is set as the text of a qname element nested under the member element,
		// so the output is rule, then member, then qname.
		XMLFragment qnameFragment = new XMLFragment(dts);
		qnameFragment.setNodeName(DimensionExplicitRule.qname);
		qnameFragment.setValue(XMLTools.qnameValue(cpMembers.getConcept()));
		memberFragment.addChild(qnameFragment);

		return dimensionExplicitFragment;
	}

	/**
	 * The null argument means the inherited filter builder gets no extra expression, so the filter
	 * depends only on the dimension and member.
	 */
	@Override
	public XBRLResource getFilterFragment(GenerationContext c) {
		return super.getFilterFragment(c,null);
	}
	

}
