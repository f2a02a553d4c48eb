package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.formula.filters.XBRLPeriodInstantFilter;

import java.util.GregorianCalendar;

/**
 * Implements the <em>Period Instant</em> filter for a given date.
 */
public class PeriodAspectOrFilterPeriodInstant extends PeriodAspectOrFilterPeriodBase {

	/**
	 * Emits the period-instant filter element, with the calendar written as an xs:date expression.
	 */
	public PeriodAspectOrFilterPeriodInstant(GregorianCalendar calendar) {
		super(calendar, XBRLPeriodInstantFilter.resourceName);
	}

}
