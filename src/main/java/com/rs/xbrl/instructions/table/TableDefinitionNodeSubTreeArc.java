/*
 * Creates a definition-node-subtree arc from relFrom to relTo, with no attributes of its own
 * beyond what addOrder supplies. It registers the table schema location, then looks up the
 * matching arcrole type in the DTS; if none is found it logs an error and returns before building
 * anything. A validation failure while making the relationship is logged and not propagated.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.table.XBRLTableProcessor;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.util.LogUtils;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.formula.GenericRelationshipWithOrder;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class TableDefinitionNodeSubTreeArc extends GenericRelationshipWithOrder {

	@Override
	protected void executeArcWithOrder(GenerationContext context) {
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2014/table", "http://www.xbrl.org/2014/table.xsd", context);
		QName qn = XBRLTableProcessor.definitionNodeSubtreeArc_REC_2014_03_18;
		
		XBRLArcroleType at = null;
		// get arcrole Type
		try {
			// When the lookup list is empty, get(0) throws IndexOutOfBoundsException, which is
			// turned into null so the single check below handles it.
			at = (XBRLArcroleType) context.dts.getArcroleType("http://xbrl.org/arcrole/2014/definition-node-subtree").get(0);
		} catch (IndexOutOfBoundsException e) {
			at = null;
		}
		if (at == null) {
			// arcrole type not found - issue error and end
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot find arcrole Type " + "http://xbrl.org/arcrole/2014/definition-node-subtree" + " in the DTS. Please, make sure a reference to the the schema " + "http://www.xbrl.org/2014/table.xsd" + " is referenced in the DTS.");
			}
			return;
		}
		
		try {
			// The empty starting array means the only attributes attached are those in the array
			// returned by addOrder.
			XBRLAttribute[] attributes = new XBRLAttribute[0];
			attributes = addOrder(context, attributes);
			XBRLRelationship.make(context.exlb, qn, relFrom, relTo, at, attributes, true);
		} catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Validation error while creating the relationship. The error is " + e.getMessage());
			}
		}
	}
}
