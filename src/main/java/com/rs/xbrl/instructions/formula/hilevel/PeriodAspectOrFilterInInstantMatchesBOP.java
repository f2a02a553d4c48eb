/*
 * Builds the period filter for a variable in an instant-based formula. With a base duration set,
 * it makes an instant-duration filter bound to the start of that duration. Otherwise, with a base
 * instant set, it makes a period match filter against that instant. With neither set it returns
 * null, and it never gives an aspect fragment.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLMatchPeriodFilter;
import com.ihr.xbrl.om.formula.filters.XBRLPeriodInstantDurationFilter;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

public class PeriodAspectOrFilterInInstantMatchesBOP implements AspectOrFilter {

	private String aspect;
	/**
	 * Both base fields start as null and are set only through the setters. getFilterFragment reads
	 * them on each call, so a later setter affects only filters built afterwards.
	 */
	private VariableDefinition baseDuration;
	private VariableDefinition baseInstant;
	
	

	public PeriodAspectOrFilterInInstantMatchesBOP(String aspect) {
		super();
		this.aspect = aspect;
	}

	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) {
		return null;
	}

	@Override
	public XBRLResource getFilterFragment(GenerationContext context) {
		
		// The base duration wins when both fields are set. The base instant is then ignored.
		if(baseDuration!=null){												
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/period",
					"http://www.xbrl.org/2008/period-filter.xsd", context);
			XBRLResource periodFilter = new XBRLResource(context.exlb, XBRLPeriodInstantDurationFilter.resourceName, false);
			periodFilter.addAttribute("boundary","start"); //this is the beginning of period
			periodFilter.addAttribute("variable", XMLTools.qnameValue(baseDuration.getVarName()));
			return periodFilter;
		}
		
		if(baseInstant!=null){						
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/match",
					"http://www.xbrl.org/2013/match-filter.xsd", context);
			XBRLResource matchFilter = new XBRLResource(context.exlb, XBRLMatchPeriodFilter.resourceName, false);
			matchFilter.addAttribute("variable", XMLTools.qnameValue(baseInstant.getVarName()));
			return matchFilter;
		}

		return null;
	}

	@Override
	public String toString() {
		return this.aspect;
	}

	public void setBaseDuration(VariableDefinition baseDuration) {
		this.baseDuration = baseDuration;
	}

	public void setBaseInstant(VariableDefinition baseInstant) {
		this.baseInstant = baseInstant;
	}

}
