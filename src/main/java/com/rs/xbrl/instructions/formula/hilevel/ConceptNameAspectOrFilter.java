/*
 * Builds a concept-name filter that matches a single concept QName. getFilterFragment creates the
 * filter resource in the context's linkbase and nests a concept element holding a qname element
 * under it. No aspect fragment is produced.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLConceptNameFilter;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

public class ConceptNameAspectOrFilter implements AspectOrFilter 
{
	private QName qConcept;
	public ConceptNameAspectOrFilter(final QName qConcept)
	{
		this.qConcept = qConcept;
	}

	@Override
	public XMLFragment getAspectFragment(DTSContainer dts) 
	{
		return null;
	}
	
	
	@Override
	public XBRLResource getFilterFragment(GenerationContext ctx) 
	{
		// The concept-filter schema is registered before the resource is created, so the namespace
		// used below is declared.
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/concept", "http://www.xbrl.org/2008/concept-filter.xsd", ctx);
		XBRLResource res = new XBRLResource(ctx.exlb, XBRLConceptNameFilter.resourceName, false);
		
		XMLFragment concept = new XMLFragment(ctx.dts);
		concept.setNodeName(new QName("http://xbrl.org/2008/filter/concept", "concept", "cf"));
		res.addChild(concept);
		
		XMLFragment qname = new XMLFragment(ctx.dts);
		qname.setNodeName(new QName("http://xbrl.org/2008/filter/concept", "qname", "cf"));
		// The stored QName becomes the text of the innermost qname element, under concept, under
		// the filter resource.
		qname.setValue(XMLTools.qnameValue(this.qConcept));
		concept.addChild(qname);
		
		return res;
	}

	@Override
	public String toString() 
	{
		// Used as a readable label, for example in logs: "concept=" followed by the QName in
		// XMLTools.qnameToString2 form.
		return "concept=" + XMLTools.qnameToString2(this.qConcept);
	}

}
