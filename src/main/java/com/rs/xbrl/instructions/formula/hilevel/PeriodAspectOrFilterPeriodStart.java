package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.formula.filters.XBRLPeriodStartFilter;

import java.util.GregorianCalendar;

/**
 * Implements the <em>Period Start</em> filter for a given date.
 */
public class PeriodAspectOrFilterPeriodStart extends PeriodAspectOrFilterPeriodBase {

	/**
	 * Emits the period-start filter element, with the calendar written as an xs:date expression.
	 */
	public PeriodAspectOrFilterPeriodStart(GregorianCalendar calendar) {
		super(calendar, XBRLPeriodStartFilter.resourceName);
	}

}
