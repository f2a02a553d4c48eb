/*
 * Turns one spreadsheet instruction row into a concept-relation filter resource in the extended
 * linkbase being built. executeFilter walks a single sheet point rightward across the row and
 * stores each value in an instance field. Source, link role, arc role and axis are required
 * values; link name, arc name, generations and test are optional. A failure on any required value
 * is logged at ERROR and nothing is emitted. Otherwise the private generate methods turn each
 * field into a crf element, and the resource is attached through the inherited doResource and
 * addToLinkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLConceptRelationFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConceptRelationFilter extends FLFilter {
	
	/**
	 * Filled by executeFilter and read back by the generate methods; source may be a QName, an
	 * XPath expression or a variable reference, see generateSourceNode.
	 */
	private QNameOrExpression source = null;
	private StringOrExpression linkrole = null;
	private StringOrExpression arcrole = null;
	private String axis = null;
	private QNameOrExpression linkName = null;
	private QNameOrExpression arcName = null;
	/**
	 * generations and test hold raw cell text; each is written only when it is non-null and not
	 * blank.
	 */
	private String generations = null;
	private String test = null;
	
	@Override
	protected void executeFilter(GenerationContext gc) {
		// Works on a clone so the shared instruction point stays put. The calls below ignore the
		// return of right(), so each call moves this copy itself. Reading starts two cells right
		// of the instruction: source at +2, link role at +4, arc role at +6, axis at +8, link name
		// at +9, arc name at +11, generations at +13 and test at +14.
		ExcelSheetPoint isp = gc.instructionPoint.clone().right(2);
		// Each required read runs only if every earlier one succeeded, so only the first failure
		// is logged.
		boolean ok = true;
		if (ok) {
			try {
				source = QNameOrExpression.readQcEV(isp, gc);
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
					gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": reading source: "+e.getMessage());
			    }
				ok = false;
			}
		}
		if (ok) {
			isp.right().right();
			try {
				linkrole = StringOrExpression.read(isp, gc);
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
					gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": reading linkrole: "+e.getMessage());
			    }
				ok = false;
			}
		}
		if (ok) {
			isp.right().right();
			try {
				arcrole = StringOrExpression.read(isp, gc);
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
					gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": reading arcrole: "+e.getMessage());
			    }
				ok = false;
			}
		}
		if (ok) {
			isp.right().right();
			try {
				axis = readAxis(isp, gc);
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
					gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": reading axis: "+e.getMessage());
			    }
				ok = false;
			}
		}
		if (ok) {
			// The optional reads below swallow their exceptions and the point still advances. A
			// missing value leaves its field as it was, and the later offsets stay aligned.
			isp.right(); // jump empty entry
			try {
				linkName = QNameOrExpression.readQnE(isp, gc);
			} catch (SheetPointException e) {
				// SheetPointException means that the value is not there
			}
			isp.right().right(); // jump empty entry
			try {
				arcName = QNameOrExpression.readQnE(isp, gc);
			} catch (SheetPointException e) {
				// SheetPointException means that the value is not there
			}
			isp.right().right(); // jump empty entry
			try {
				generations = isp.getContentAsString();
			} catch (SheetPointAccessException e) {
				// SheetPointException means that the value is not there
			}
			isp.right();
			try {
				test = isp.getContentAsString();
			} catch (SheetPointAccessException e) {
				// SheetPointException means that the value is not there
			}
		}
		if (ok) {
			// schema reference
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2010/filter/concept-relation", "http://www.xbrl.org/2010/concept-relation-filter.xsd", gc);
			// create node
			XBRLResource tr = new XBRLResource(gc.exlb,XBRLConceptRelationFilter.resourceName,false);
			doResource(gc, tr);
			
			tr.addChild(generateSourceNode(source, gc));
			tr.addChild(generateLinkRole(linkrole, gc));
			if (linkName!=null)
				tr.addChild(generateLinkName(linkName, gc));
			tr.addChild(generateArcRole(arcrole, gc));
			if (arcName!=null)
				tr.addChild(generateArcName(arcName,gc));
			tr.addChild(generateAxis(axis, gc));
			
			// A blank generations cell such as "  " is skipped entirely rather than written as an
			// empty element.
			if ((generations!=null)&&(!generations.trim().isEmpty()))
				tr.addChild(generateGenerations(generations,gc));
			
			// test becomes an attribute of the resource itself, not a child element.
			if ((test!=null)&&(!test.trim().isEmpty()))
				tr.addAttribute(XBRLConceptRelationFilter.test, test);
			
			addToLinkbase(gc, tr);
		}
	}
	
	/**
	 * Lower-cases the cell text and returns it only if it is one of the eleven accepted axis
	 * names, so "Descendant" comes back as "descendant". Null or any other text throws, which
	 * executeFilter logs before giving up on the row.
	 */
	private static String readAxis(ExcelSheetPoint isp, GenerationContext gc) throws SheetPointAccessException {
		String r = isp.getContentAsString();
		if (r!=null) {
			r = r.toLowerCase();
			if ("child-or-self".equals(r))
				return r;
			if ("child".equals(r))
				return r;
			if ("descendant-or-self".equals(r))
				return r;
			if ("descendant".equals(r))
				return r;
			if ("parent-or-self".equals(r))
				return r;
			if ("parent".equals(r))
				return r;
			if ("ancestor-or-self".equals(r))
				return r;
			if ("ancestor".equals(r))
				return r;
			if ("sibling".equals(r))
				return r;
			if ("sibling-or-self".equals(r))
				return r;
			if ("sibling-or-descendant".equals(r))
				return r;
			throw new SheetPointAccessException("axis value '"+r+"' not recognized. Values are either 'child-or-self','child','descendant-or-self','descendant','parent-or-self','parent','ancestor-or-self','ancestor','sibling','sibling-or-self' or 'sibling-or-descendant'", isp);
		}else{
			throw new SheetPointAccessException("axis value is null",isp);
		}
	}

	/**
	 * Wraps the generations text unchanged as a string value in a crf:generations element; no
	 * numeric check is made here.
	 */
	private static XMLFragment generateGenerations(String gene, GenerationContext gc) {
		QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "generations", "crf");
		XMLFragment g = new XMLFragment(gc.dts, tagName);
		g.setValue(new StringValue(gene));
		return g;
	}

	/**
	 * axis has already passed readAxis, so it is one of the accepted lower-case names.
	 */
	private static XMLFragment generateAxis(String axis, GenerationContext gc) {
		QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "axis", "crf");
		XMLFragment g = new XMLFragment(gc.dts, tagName);
		g.setValue(new StringValue(axis));
		return g;
	}

	/**
	 * A literal arc role becomes crf:arcrole and an XPath one becomes crf:arcroleExpression; any
	 * other type yields null.
	 */
	private static XMLFragment generateArcRole(StringOrExpression arcr, GenerationContext gc) {
		if (arcr.getType()==StringOrExpression.Type.String){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "arcrole", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(new StringValue(arcr.getString()));
			return g;
		}else if (arcr.getType()==StringOrExpression.Type.XPath){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "arcroleExpression", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(new StringValue(arcr.getExpression()));
			return g;
		}
		
		// something went very wrong!
		return null;
	}

	/**
	 * Same split as generateArcRole: literal text goes to crf:linkrole and XPath to
	 * crf:linkroleExpression.
	 */
	private static XMLFragment generateLinkRole(StringOrExpression lr, GenerationContext gc) {
		if (lr.getType()==StringOrExpression.Type.String){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "linkrole", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(new StringValue(lr.getString()));
			return g;
		}else if (lr.getType()==StringOrExpression.Type.XPath){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "linkroleExpression", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(new StringValue(lr.getExpression()));
			return g;
		}
		
		// something went very wrong!
		return null;
	}

	/**
	 * A QName is stored as a QName value in crf:linkname, while an XPath expression is stored as
	 * plain text in crf:linknameExpression.
	 */
	private static XMLFragment generateLinkName(QNameOrExpression linkn, GenerationContext gc) {
		if (linkn.getType()==QNameOrExpression.Type.QName){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "linkname", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(XMLTools.qnameValue(linkn.getQName()));
			return g;
		}else if (linkn.getType()==QNameOrExpression.Type.XPath){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "linknameExpression", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(new StringValue(linkn.getExpression()));
			return g;
		}
		
		// something went very wrong!
		return null;
	}

	/**
	 * Mirrors generateLinkName for crf:arcname and crf:arcnameExpression.
	 */
	private static XMLFragment generateArcName(QNameOrExpression qne, GenerationContext gc) {
		if (qne.getType()==QNameOrExpression.Type.QName){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "arcname", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(XMLTools.qnameValue(qne.getQName()));
			return g;
		}else if (qne.getType()==QNameOrExpression.Type.XPath){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "arcnameExpression", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(new StringValue(qne.getExpression()));
			return g;
		}
		
		// something went very wrong!
		return null;
	}

	/**
	 * Handles the three source forms. A QName goes to crf:qname and an expression to
	 * crf:qnameExpression. A variable reference, whose name is also held as a QName, goes to
	 * crf:variable.
	 */
	private static XMLFragment generateSourceNode(QNameOrExpression qne, GenerationContext gc) {
		if (qne.getType()==QNameOrExpression.Type.QName){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "qname", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(XMLTools.qnameValue(qne.getQName()));
			return g;
		}else if (qne.getType()==QNameOrExpression.Type.XPath){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "qnameExpression", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(new StringValue(qne.getExpression()));
			return g;
		}else if (qne.getType()==QNameOrExpression.Type.Variable){
			QName tagName = new QName("http://xbrl.org/2010/filter/concept-relation", "variable", "crf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(XMLTools.qnameValue(qne.getQName()));
			return g;
		}
		
		// something went very wrong!
		return null;
	}

}
