package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.formula.filters.XBRLPeriodEndFilter;

import java.util.GregorianCalendar;

/**
 * Implements the <em>Period End</em> filter for a given date.
 */
public class PeriodAspectOrFilterPeriodEnd extends PeriodAspectOrFilterPeriodBase {

	/**
	 * Emits the period-end filter element, with the calendar written as an xs:date expression.
	 */
	public PeriodAspectOrFilterPeriodEnd(GregorianCalendar calendar) {
		super(calendar, XBRLPeriodEndFilter.resourceName);
	}

}
