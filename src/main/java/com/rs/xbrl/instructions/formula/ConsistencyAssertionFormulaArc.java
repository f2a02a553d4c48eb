/*
 * Links a consistency assertion to a formula with a generic arc under the
 * consistency-assertion-formula arcrole. The arcrole type must already be in the DTS; if the
 * lookup finds none, an ERROR is logged and no arc is made. The endpoints are the inherited
 * relFrom and relTo, and a validation failure while making the relationship is logged rather than
 * thrown.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public class ConsistencyAssertionFormulaArc extends FLArc {

	@Override
	protected void executeArc(GenerationContext gc) {

		XBRLArcroleType arcroleType = null;
		try{
			// get(0) on an empty result throws IndexOutOfBoundsException, which is treated the
			// same as not found.
			arcroleType = (XBRLArcroleType) gc.dts.getArcroleType("http://xbrl.org/arcrole/2008/consistency-assertion-formula").get(0);
		}catch (IndexOutOfBoundsException e) {
			arcroleType = null;
		}
		
		if (arcroleType == null){
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
				gc.tb.getLogger().log(Level.ERROR, 
						gc.instructionPoint+" "+instruction+": Cannot find arcrole Type "+"http://xbrl.org/arcrole/2008/consistency-assertion-formula"+" in the DTS. Please, make sure a reference to the the schema "+"http://www.xbrl.org/2008/consistency-assertion.xsd"+" is referenced in the DTS.");
			return;
		}
		
		try {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/generic", "http://www.xbrl.org/2008/generic-link.xsd", gc);
			XBRLRelationship.make(gc.exlb, GenericLinkbase.standard_arc, relFrom, relTo, arcroleType, null, true);
		} catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
			gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": Validation error while creating the relationship. The error is "+e.getMessage());
		}
		
	}

}
