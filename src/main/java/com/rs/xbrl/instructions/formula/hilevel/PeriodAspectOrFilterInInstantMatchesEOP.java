package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLMatchPeriodFilter;
import com.ihr.xbrl.om.formula.filters.XBRLPeriodInstantDurationFilter;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

/**
 * Period filter matching an instant against the end of a period.<br>
 * <br>
 * If the base duration is not <code>null</code>, this filter creates an
 * <b>instant-duration</b> filter on the end boundary of that variable,
 * otherwise, if the base instant is not <code>null</code>, it creates a
 * <b>match period</b> filter on that variable.
 */
public class PeriodAspectOrFilterInInstantMatchesEOP implements AspectOrFilter {

	private String aspect;
	private VariableDefinition baseDuration = null;
	private VariableDefinition baseInstant = null;

	/**
	 * This constructor is responsible for creating a
	 * PeriodAspectOrFilterInInstantMatchesEOP type filter accessed by name
	 */
	public PeriodAspectOrFilterInInstantMatchesEOP(String aspect) {
		super();
		this.aspect = aspect;
	}

	public void setBaseDuration(VariableDefinition duration) {
		this.baseDuration = duration;
	}
	
	public void setBaseInstant(VariableDefinition instant) {
		this.baseInstant= instant;
	}
	
	/**
	 * No aspect rule is produced; this type works only as a filter.
	 */
	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) {
		return null;
	}

	@Override
	public XBRLResource getFilterFragment(GenerationContext c) {
		// baseDuration takes precedence: when both base variables are set, only the
		// instant-duration filter is produced and baseInstant is ignored.
		if (baseDuration != null) {
			// The schema location is registered inside each branch, so only the schema of the
			// filter actually produced is referenced.
			TaxonomyBuilder.addToSchemaLocation(
					"http://xbrl.org/2008/filter/period",
					"http://www.xbrl.org/2008/period-filter.xsd", c);
			XBRLResource filter = new XBRLResource(c.exlb,
					XBRLPeriodInstantDurationFilter.resourceName, false);
			filter.addAttribute("boundary", "end");
			filter.addAttribute("variable",XMLTools.qnameValue(baseDuration.getVarName()));
			return filter;
		} else {
			if (baseInstant != null) {
				TaxonomyBuilder.addToSchemaLocation(
						"http://xbrl.org/2008/filter/match",
						"http://www.xbrl.org/2013/match-filter.xsd", c);
				XBRLResource filter = new XBRLResource(c.exlb,
						XBRLMatchPeriodFilter.resourceName, false);
				filter.addAttribute("variable",XMLTools.qnameValue(baseInstant.getVarName()));
				return filter;
			}
		}
		// With neither base variable set, no filter and no schema location are added.
		return null;
	}

	@Override
	public String toString() {
		return this.aspect;
	}
}
