/*
 * Builds the period filter for a variable in a duration-based formula, chosen by which base
 * variable has been set. The setters must run before getFilterFragment, or it returns null. That
 * method checks the base duration first, then the start instant, then the end instant, and builds
 * only the first one found. A base duration gives a period match filter. A start or end instant
 * gives an instant-duration filter with that boundary. No aspect fragment is ever given.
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

public class PeriodAspectOrFilterInDurationIsBase implements AspectOrFilter {

	/**
	 * aspect is used only as the text returned by toString.
	 */
	private String aspect;
	private VariableDefinition baseDuration = null;
	private VariableDefinition baseInstantBOP = null;
	private VariableDefinition baseInstantEOP = null;
	
	
	public PeriodAspectOrFilterInDurationIsBase(String aspect) {
		super();
		this.aspect = aspect;
	}

	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) {
		return null;
	}

	@Override
	public XBRLResource getFilterFragment(GenerationContext context) {
		
		// A base duration takes precedence. If the duration and the end instant are both set, only
		// the match filter is built, and the end-of-period variable is ignored.
		if(baseDuration!=null){						
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/match",
					"http://www.xbrl.org/2013/match-filter.xsd", context);			
			XBRLResource matchFilter = new XBRLResource(context.exlb, XBRLMatchPeriodFilter.resourceName, false);
			matchFilter.addAttribute("variable", XMLTools.qnameValue(baseDuration.getVarName()));
			return matchFilter;
		}
		
		if(baseInstantBOP!=null){						
			// Each branch adds its own filter schema to schemaLocation only when it builds that
			// filter, so a schema is referenced only when its filter is built.
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/period",
					"http://www.xbrl.org/2008/period-filter.xsd", context);			
			XBRLResource periodFilter = new XBRLResource(context.exlb, XBRLPeriodInstantDurationFilter.resourceName, false);
			periodFilter.addAttribute("boundary","start"); //this is the beginning of period
			periodFilter.addAttribute("variable", XMLTools.qnameValue(baseInstantBOP.getVarName()));
			return periodFilter;
		}

		if(baseInstantEOP!=null){						
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/period",
					"http://www.xbrl.org/2008/period-filter.xsd", context);			
			XBRLResource periodFilter = new XBRLResource(context.exlb, XBRLPeriodInstantDurationFilter.resourceName, false);
			periodFilter.addAttribute("boundary","end"); //this is the end of period
			periodFilter.addAttribute("variable", XMLTools.qnameValue(baseInstantEOP.getVarName()));
			return periodFilter;
		}
		
		// With no base variable set, no filter is produced, and the caller gets null.
		return null;
	}

	@Override
	public String toString() {
		return this.aspect;
	}


	public void setBaseDuration(VariableDefinition baseDuration) {
		this.baseDuration = baseDuration;		
	}


	public void setBaseInstantBOP(VariableDefinition baseInstantBOP) {
		this.baseInstantBOP = baseInstantBOP;
	}


	public void setBaseInstantEOP(VariableDefinition baseInstantEOP) {
		this.baseInstantEOP = baseInstantEOP;
	}

}
