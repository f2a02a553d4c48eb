/*
 * Builds a period filter resource whose date attribute is a fixed calendar date. The subclasses
 * shown only choose the resource name (start, end or instant filter), and getAspectFragment
 * returns null, so this type is used only as a filter.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.instance.XBRLPeriod;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import java.util.GregorianCalendar;

import javax.xml.namespace.QName;

public class PeriodAspectOrFilterPeriodBase implements AspectOrFilter {

	protected GregorianCalendar date;
	private QName resourceName;

	public PeriodAspectOrFilterPeriodBase(GregorianCalendar calendar,
			QName resourceName) {
		date = calendar;
		this.resourceName = resourceName;
	}

	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) {
		return null;
	}

	@Override
	public XBRLResource getFilterFragment(GenerationContext c) {
		TaxonomyBuilder.addToSchemaLocation(
				"http://xbrl.org/2008/filter/period",
				"http://www.xbrl.org/2008/period-filter.xsd", c);
		XBRLResource filter = new XBRLResource(c.exlb, resourceName, false);
		// The xs prefix has to be declared on the resource because the date attribute is an XPath
		// expression that calls xs:date.
		filter.addNamespace("xs", "http://www.w3.org/2001/XMLSchema");
		filter.addAttribute("date",
				"xs:date('" + XBRLPeriod.iso8601(date, false, false) + "')");
		return filter;
	}

}
