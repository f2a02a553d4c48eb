/*
 * Turns one instruction row into a consistency-assertion resource. Three cells are read in turn,
 * starting two right of the instruction: the acceptance mode, the radius expression and the strict
 * flag. Each step runs only if the previous one succeeded, and a failure is logged at ERROR with
 * no resource emitted. The mode decides which acceptance-radius attribute carries the expression.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.assertions.XBRLConsistencyAssertion;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ConsistencyAssertion extends FLAssertion {

	/**
	 * Constant names are lower case so that valueOf matches the lower-cased cell text, e.g.
	 * "Absolute" becomes absolute.
	 */
	enum PAmode{proportional,absolute}; 
	@Override
	protected void executeAssertion(GenerationContext gc) {
		ExcelSheetPoint isp = gc.instructionPoint.clone().right(2);
		
		boolean ok = true;
		PAmode acm = null;
		try {
			String modestr = isp.getContentAsString();
			// A blank cell is turned into a read error so that it is reported like a missing
			// value.
			if (modestr.trim().length()==0) throw new SheetPointAccessException("there is no value",isp);
			try {
				acm = PAmode.valueOf(modestr.toLowerCase());
		   	}catch (IllegalArgumentException iae){
		   		throw new SheetPointAccessException(modestr+" is not a valid value. Valid values are proportional or absolute",isp);
		   	}
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
				gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": Cannot read value at "+isp+" error is "+e.getMessage());
		   	ok = false;
		}
		
		StringValue expression = null;
		if (ok){
			isp.right();
			try {
				String ac = isp.getContentAsString();
				if (ac.trim().length()==0) throw new SheetPointAccessException("there is no value",isp);
				expression = new StringValue(ac);
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": Cannot read XPath expression at "+isp+" error is "+e.getMessage());
			   	ok = false;
			}
		}

		BooleanValue strict = null;
		if (ok){
			isp.right();
			try {
				strict = BooleanValue.get(isp.getContentAsBoolean(true, true));
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": Cannot read value for the strict attribute at "+isp+" error is "+e.getMessage());
			   	ok = false;
			}
		}
		
		if (ok){
			// schema reference
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/assertion/consistency", "http://www.xbrl.org/2008/consistency-assertion.xsd", gc);
			// create node
			XBRLResource tr = new XBRLResource(gc.exlb,XBRLConsistencyAssertion.resourceName,false);
			doResource(gc, tr);

			tr.addAttribute(XBRLConsistencyAssertion.strict.getLocalPart(), strict);
			XBRLAttribute xa = null;
			// acm is non-null here because a failed mode read clears ok. The expression text lands
			// in the absolute or the proportional acceptance-radius attribute according to the
			// mode.
			switch (acm){
			case absolute:
				xa = new XBRLAttribute(XBRLConsistencyAssertion.absoluteAcceptanceRadiusQName, expression.asString());
				break;
			case proportional:
				xa = new XBRLAttribute(XBRLConsistencyAssertion.proportionalAcceptanceRadiusQName, expression.asString());
				break;
			}
			tr.addAttribute(xa);

			addToLinkbase(gc, tr);
		}

	}

}
