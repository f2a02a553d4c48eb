/*
 * Creates a table aspectNodeFilterArc from the inherited relFrom to relTo, using the
 * aspect-node-filter arcrole type found in the DTS. An optional complement flag is read at offset
 * 4. The table schema location is registered first. If the arcrole type still cannot be found, an
 * error is logged and no arc is made. A validation failure while making the arc is also only
 * logged.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.table.XBRLTableProcessor;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericRelationship;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public class TableAspectNodeFilterArc extends GenericRelationship {

	@Override
	protected void executeArc(GenerationContext context) {
		// make sure table schema is included in the DTS
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2014/table",    
				 "http://www.xbrl.org/2014/table.xsd", context);

		// read optional complement value
		boolean complement = false;
		try {
			// An empty or unreadable complement cell leaves the flag false.
			complement = context.instructionPoint.clone().right(4).getContentAsBoolean();
		} catch (SheetPointAccessException e) {
		}

		// create relationship 
		QName name =XBRLTableProcessor.aspectNodeFilterArc_REC_2014_03_18;
		
		// The arcrole for the aspect node filter relationship
		XBRLArcroleType arcroleType  = null;

		try {
			// The first arcrole type registered under this URI is used. An empty list throws
			// IndexOutOfBoundsException, which is handled here the same as a missing type.
			arcroleType  = (XBRLArcroleType) context.dts.getArcroleType( "http://xbrl.org/arcrole/2014/aspect-node-filter").get(0);
		} catch (IndexOutOfBoundsException e) {
			arcroleType = null;
		}
		if (arcroleType == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot find arcrole Type " +
						"http://xbrl.org/arcrole/2014/aspect-node-filter" + " in the DTS. " +
								"Please, make sure a reference to the the schema " + 
								"http://www.xbrl.org/2014/table.xsd" + " is referenced in the DTS."
						);
			}
			return;
		}
		
		XBRLAttribute[] attributes = null;
		// complement is written only when true. A false flag produces an arc with no extra
		// attributes.
		if (complement) {
			attributes = new XBRLAttribute[] {	
						// complement
						new XBRLAttribute(new QName("complement"), BooleanValue.get(complement))
			};
		} else {
			attributes = new XBRLAttribute[] {};
		}

		// table:aspectNodeFilterArc from=taxonomyObject to=taxonomyObject complement=booleanValue
		try {
			// If validation fails, the failure is only logged, so the instruction still completes
			// without an arc.
			XBRLRelationship.make(context.exlb, name, 
					relFrom, relTo,
					arcroleType,
					attributes, true);
		} catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Validation error while creating the relationship. The error is " +
						e.getMessage()
						);
			}
		}
	}
}
