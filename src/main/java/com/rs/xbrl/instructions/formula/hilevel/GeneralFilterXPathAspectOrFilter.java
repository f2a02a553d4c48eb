/*
 * Supplies a general filter whose test attribute is the stored XPath expression; it gives no
 * aspect fragment and only builds a filter resource.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLGeneralFilter;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

public class GeneralFilterXPathAspectOrFilter implements AspectOrFilter {

	private String expression;
	
	public GeneralFilterXPathAspectOrFilter(String expression) {
		this.expression = expression;
	}

	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) {
		return null;
	}

	@Override
	public XBRLResource getFilterFragment(GenerationContext context) {
		// The general-filter schema is registered before the element is built, so the
		// schemaLocation covers it. The resource is created in context.exlb, which must already be
		// set. A null expression yields a filter without a test attribute.
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/general",
				"http://www.xbrl.org/2008/general-filter.xsd", context);		
		XBRLResource f = new XBRLResource(context.exlb, XBRLGeneralFilter.resourceName, false);
		if (expression !=null ){
			f.addAttribute(XBRLGeneralFilter.test, expression);
		}
		return f;
	}

}
