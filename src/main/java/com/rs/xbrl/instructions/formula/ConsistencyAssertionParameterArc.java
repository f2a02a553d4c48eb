/*
 * Links a consistency assertion to a parameter with a variable:variableArc under the
 * consistency-assertion-parameter arcrole. The arc is named by the variable QName read four cells
 * right of the instruction. A failed name read or a missing arcrole type is logged at ERROR and no
 * arc is made. A validation failure while making the relationship is logged too. The endpoints are
 * the inherited relFrom and relTo.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;

import org.apache.logging.log4j.Level;

public class ConsistencyAssertionParameterArc extends FLArc {

	@Override
	protected void executeArc(GenerationContext gc) {

		boolean ok = true;
		// Declared outside the try so the error message can show it, printing "(null)" if the
		// failure came before it was set.
		ExcelSheetPoint isp = null;

		QNameValue vnv = null;
		try {
			isp = gc.instructionPoint.clone().right(4);
			// The QName found in the cell is converted to a QNameValue so it can serve as the
			// arc's name attribute.
			vnv = XMLTools.qnameValue(gc.tb.getQNameAtPoint(gc, isp, false));
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
				gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": Cannot read variable name at "+(isp==null?"(null)":isp)+" error is "+e.getMessage());
			ok = false;
		}

		if (ok) {
			XBRLArcroleType arcroleType = null;
			try{
				arcroleType = (XBRLArcroleType) gc.dts.getArcroleType("http://xbrl.org/arcrole/2008/consistency-assertion-parameter").get(0);
			}catch (IndexOutOfBoundsException e) {
				arcroleType = null;
			}
			
			if (arcroleType == null){
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb.getLogger().log(Level.ERROR, 
							gc.instructionPoint+" "+instruction+": Cannot find arcrole Type "+"http://xbrl.org/arcrole/2008/consistency-assertion-parameter"+" in the DTS. Please, make sure a reference to the the schema "+"http://www.xbrl.org/2008/consistency-assertion.xsd"+" is referenced in the DTS.");
				return;
			}
			
			// The name attribute is unqualified, hence the QName with only a local part.
			XBRLAttribute[] attributes = new XBRLAttribute[1];
			attributes[0] = new XBRLAttribute(new QName("name"), vnv);

			try {
				// Registers the variable schema location so that the namespace used by the
				// variableArc element below has a schema in the DTS.
				TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/variable", "http://www.xbrl.org/2008/variable.xsd", gc);
				XBRLRelationship.make(gc.exlb, new QName("http://xbrl.org/2008/variable", "variableArc", "variable"), relFrom, relTo, arcroleType, attributes, true);
			} catch (XBRLValidationException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
				gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": Validation error while creating the relationship. The error is "+e.getMessage());
			}
		}
	}
}
