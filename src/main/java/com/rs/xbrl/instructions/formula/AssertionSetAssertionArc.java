/*
 * Links an assertion set to an assertion with a generic arc: executeArc looks up the assertion-set
 * arcrole type in the DTS and, if found, registers the generic-link schema location and creates a
 * relationship from the inherited relFrom to relTo in the current extended linkbase.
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

public class AssertionSetAssertionArc extends FLArc {

	@Override
	protected void executeArc(GenerationContext context) {
		XBRLArcroleType type = null;

		try {
			// get(0) on an empty list throws IndexOutOfBoundsException; it is turned into null so
			// the missing arcrole is reported below.
			type = (XBRLArcroleType) context.dts.getArcroleType("http://xbrl.org/arcrole/2008/assertion-set").get(0);
		} catch (IndexOutOfBoundsException e) {
			type = null;
		}

		if (type == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						context.instructionPoint + " " + this.instruction + ": Cannot find arcrole Type " + "http://xbrl.org/arcrole/2008/assertion-set"
								+ " in the DTS. Please, make sure a reference to the the schema " + "http://www.xbrl.org/2008/validation.xsd" + " is referenced in the DTS.");
			}
			return;
		}

		try {
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/generic", "http://www.xbrl.org/2008/generic-link.xsd", context);
			XBRLRelationship.make(context.exlb, GenericLinkbase.standard_arc, this.relFrom, this.relTo, type, null, true);
		} catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + this.instruction + ": Validation error while creating the relationship. The error is " + e.getMessage());
			}
		}
	}

}
