/*
 * Turns one instruction row into a concept substitution-group filter resource. The substitution
 * group is read two cells right of the instruction as a QName or XPath expression, and the strict
 * flag four cells right. A failure on either is logged at ERROR and nothing is emitted. On success
 * the resource gets a cf:substitutionGroup child wrapping the qname or qnameExpression element
 * from generateNode, plus a strict attribute, and is attached through the inherited doResource and
 * addToLinkbase.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLConceptSubstitutionGroupFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConceptSubstitutionGroupFilter extends FLFilter {

	private QNameOrExpression filterContent;
	
	@Override
	protected void executeFilter(GenerationContext gc) {
		ExcelSheetPoint isp = gc.instructionPoint.clone().right(2);
		boolean ok = true;
		BooleanValue be = null;
		try{
			filterContent = QNameOrExpression.readQcE(isp, gc);
		}catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
				gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": "+e.getMessage());
			}
			ok = false;
		}
		
		if (ok){
			// The point is rebuilt from the instruction point, so the strict cell is always at +4
			// however the first read left the earlier copy.
			isp = gc.instructionPoint.clone().right(4);
			try{
				be = BooleanValue.get(isp.getContentAsBoolean());
			}catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
					gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": "+e.getMessage());
				}
				ok = false;
			}
			
		}
		if (ok){
			// schema reference
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/concept", "http://www.xbrl.org/2008/concept-filter.xsd", gc);
			// create node
			XBRLResource tr = new XBRLResource(gc.exlb,XBRLConceptSubstitutionGroupFilter.resourceName,false);
			doResource(gc, tr);
			QName tagName = new QName("http://xbrl.org/2008/filter/concept", "substitutionGroup", "cf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			tr.addChild(g);
			g.addChild(generateNode(filterContent,gc));
			// strict is the BooleanValue read above and is non-null here, since a failed read
			// clears ok.
			tr.addAttribute("strict", be);

			addToLinkbase(gc, tr);
		}
		
	}

	/**
	 * A QName goes into cf:qname as a QName value and an XPath expression into cf:qnameExpression
	 * as text; any other type yields null.
	 */
	private XMLFragment generateNode(QNameOrExpression fc, GenerationContext gc) {
		if (fc.getType()==QNameOrExpression.Type.QName){
			QName tagName = new QName("http://xbrl.org/2008/filter/concept", "qname", "cf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(XMLTools.qnameValue(fc.getQName()));
			return g;
		}else if (fc.getType()==QNameOrExpression.Type.XPath){
			QName tagName = new QName("http://xbrl.org/2008/filter/concept", "qnameExpression", "cf");
			XMLFragment g = new XMLFragment(gc.dts, tagName);
			g.setValue(new StringValue(fc.getExpression()));
			return g;
		}
		
		// something went very wrong!
		return null;
	}


}
