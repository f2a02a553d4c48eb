/*
 * Base for variable definitions that put one variable resource into the extended link and connect
 * it to a parent by a variableArc. Subclasses give the resource name and add their own attributes.
 * createVariable builds the resource once and caches it. On every call it then makes a new arc
 * carrying the given name, and finally lets the parsed select expression create the variables it
 * refers to. readSelectSheetPoint must run before createVariable for that last step to happen.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import java.net.URI;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public abstract class VariableDefinitionImpl implements VariableDefinition {

	protected QName qName;

	protected ExpressionParserResult selectEpr;
	/**
	 * Kept across calls, so repeated createVariable calls with different names link the same
	 * resource instead of creating a new one. The fillFallback and tfb passed on the first call
	 * decide its attributes.
	 */
	protected XBRLResource cachedResource = null;

	protected ExpressionParserResult readSelectSheetPoint(ExcelSheetPoint csp,
			GenerationContext c) {
		// If the cell cannot be read, selectEpr stays null, and createVariable then skips creating
		// variables from the select expression.
		try {
			selectEpr = ExpressionParserResult.parse(csp.getContentAsString(),
					c, null, null);
		} catch (SheetPointAccessException exc) {
			selectEpr = null;
		}
		return selectEpr;
	}

	protected abstract QName getResourceName();

	protected abstract void addSpecificAttributes(XBRLResource parentResource,
			GenerationContext c, BooleanValue fillFallback,
			FallbackValuesTable tfb);

	@Override
	public XBRLResource createVariable(QName paramQname, XBRLResource parent,
			GenerationContext c, BooleanValue fillFallback,
			FallbackValuesTable tfb) {
		TaxonomyBuilder
				.addToSchemaLocation(
						"http://xbrl.org/2008/variable",
						"http://www.xbrl.org/2008/variable.xsd", c);
		XBRLArcroleType atype = null;
		if (cachedResource == null) {
			cachedResource = new XBRLResource(c.exlb, getResourceName(), false);

			// add the subclass-specific attributes to the new resource
			addSpecificAttributes(cachedResource, c, fillFallback, tfb);

		}

		XBRLResource targetArcResource = cachedResource;

		QName arcQName = new QName("http://xbrl.org/2008/variable",
				"variableArc", "variable");
		try {
			// Takes the first arcrole type registered for the variable-set URI. If the list is
			// empty, the IndexOutOfBoundsException starts a dynamic load of the variable schema,
			// and the arcrole type is read from that schema.
			atype = c.dts.getArcroleType("http://xbrl.org/arcrole/2008/variable-set").get(0);
		} catch (IndexOutOfBoundsException e1) {
			// arcrole type not in the DTS yet: load the variable schema
			XBRLDocument myDoc = null;
			try {
				URI uri = XBRLDocument.resolveURI(c.lb.getBase(),
						URI.create("http://www.xbrl.org/2008/variable.xsd"));
				myDoc = XBRLDocument.createDynamicDocument(c.dts, uri, null,
						true, c.lb);
				XBRLTaxonomy myTaxo = (XBRLTaxonomy) myDoc;
				atype = myTaxo.getArcroleTypeByURI("http://xbrl.org/arcrole/2008/variable-set");
			} catch (DTSDiscoveryException e) {
				// Each failure is logged as fatal but not rethrown, which leaves atype null so the
				// check below returns null.
				c.tb.getLogger().fatal(e);
			} catch (LicenseVerificationException e) {
				c.tb.getLogger().fatal(e);
			} catch (XBRLValidationException e) {
				c.tb.getLogger().fatal(e);
			}
		}
		if (atype == null) {
			if (LogUtils.isEnabledFor(c.tb.getLogger(), Level.ERROR)) {
				c.tb.getLogger().log(
						Level.ERROR,
						c.instructionPoint + " Cannot find arcrole Type "
								+ "http://xbrl.org/arcrole/2008/variable-set"
								+ " in the DTS. Please, make sure a reference to the the schema "
								+ "http://www.xbrl.org/2008/variable.xsd"
								+ " is referenced in the DTS.");
			}
			// No arc can be made without an arcrole type, so null is returned even if
			// cachedResource already exists.
			return null;
		}
		XBRLAttribute[] al = new XBRLAttribute[1];
		al[0] = new XBRLAttribute(new QName("name"), XMLTools.qnameValue(paramQname));
		// A validation failure while making the arc is only logged, and the method still goes on
		// and returns the resource.
		try {
			XBRLRelationship.make(c.exlb, arcQName, parent,
					targetArcResource, atype, al, true);
		} catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(c.tb.getLogger(), Level.ERROR)) {
				c.tb.getLogger().log(
						Level.ERROR,
						c.instructionPoint
								+ " Validation error while creating the relationship. The error is "
								+ e.getMessage());
			}
		}
		if (selectEpr != null) {
			selectEpr.createVariables(parent, c, fillFallback, tfb);
		}
		return cachedResource;
	}
}
