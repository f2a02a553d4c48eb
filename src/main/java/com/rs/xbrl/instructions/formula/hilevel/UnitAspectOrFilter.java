/*
 * Produces a single-measure unit filter for one unit QName. There is no aspect form, because
 * getAspectFragment always returns null, so callers can use this class only through
 * getFilterFragment.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLSingleMeasureFilter;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

/**
 * Implements a single measure unit filter.<br>
 * <br>
 * <b>Units are specified as filter only; the unit is the QName of a single
 * measure.</b>
 */

public class UnitAspectOrFilter implements AspectOrFilter {

	private QName unit;

	public UnitAspectOrFilter(QName unit) {
		super();

		this.unit = unit;
	}

	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) {
		return null;
	}

	@Override
	public XBRLResource getFilterFragment(GenerationContext c) {
		// Adds the unit filter namespace and schema to the generation context before the resource
		// that uses them is created.
		TaxonomyBuilder.addToSchemaLocation(
				"http://xbrl.org/2008/filter/unit",
				"http://www.xbrl.org/2008/unit-filter.xsd", c);
		XBRLResource filter = new XBRLResource(c.exlb,
				XBRLSingleMeasureFilter.resourceName, false);

		XMLFragment measure = new XMLFragment(
				c.dts,
				new QName("http://xbrl.org/2008/filter/unit",
						"measure","uf"));
		filter.addChild(measure);

		// The unit QName is the text of a uf:qname element nested inside uf:measure, so the output
		// is filter, then measure, then qname.
		XMLFragment qname = new XMLFragment(c.dts, new QName(
				"http://xbrl.org/2008/filter/unit", "qname", "uf"));
		measure.addChild(qname);
		qname.setValue(unit);

		return filter;
	}

}
