/*
 * Creates a variable filter arc from relFrom to relTo, with complement and cover attributes read
 * from the row. The arcrole depends on the source element. A source in the boolean filter
 * namespace gets the boolean-filter arcrole; any other source gets the variable-filter arcrole.
 * That arcrole type must be in the DTS, otherwise an error naming the schema to reference is
 * logged and no arc is made. A validation failure while building the relationship is also logged.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

/**
 * This class represents a variable:variableFilterArc XBRL relationship.
 *
 */
public class VariableFilterArc extends FLArc {

	@SuppressWarnings("deprecation")
	@Override
	protected void executeArc(final GenerationContext context) {
		boolean ok = true;
		ExcelSheetPoint p = null;
		boolean complement = false, cover = false;

		try {
			// Complement is read four columns right and cover five. Both reads share one try
			// block, so if complement fails, cover is not read and the logged point is the
			// complement cell.
			p = context.instructionPoint.clone().right(4);
			complement = p.getContentAsBoolean();
			p.right();
			cover = p.getContentAsBoolean();
		} catch (final SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read parameter at " + ((p == null) ? "(null)" : p) + " error is " + e.getMessage());
			}
			ok = false;
		}

		if (ok) {
			final QName relationshipName = new QName("http://xbrl.org/2008/variable", "variableFilterArc", "variable");
			final XBRLAttribute[] atts = new XBRLAttribute[2];
			String arcrole = null;
			String schema = null;
			// The schema is chosen along with the arcrole only so it can be named in the error
			// message if the arcrole type is missing.
			if ("http://xbrl.org/2008/filter/boolean".equals(relFrom.getNodeName().getNamespaceURI())) {
				arcrole = "http://xbrl.org/arcrole/2008/boolean-filter";
				schema = "http://www.xbrl.org/2008/boolean-filter.xsd";
			} else {
				arcrole = "http://xbrl.org/arcrole/2008/variable-filter";
				schema = "http://www.xbrl.org/2008/variable.xsd";
			}
			XBRLArcroleType arcroleType = null;
			try {
				arcroleType = (XBRLArcroleType) context.dts.getArcroleType(arcrole).get(0);
			} catch (final IndexOutOfBoundsException e1) {
				arcroleType = null;
			}
			if (arcroleType == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Cannot find arcrole Type " + arcrole + " in the DTS. Please, make sure a reference to the the schema " + schema + " is referenced in the DTS.");
				}
				return;
			}
			// Both flags are always written, so every arc made here has explicit complement and
			// cover values, even when both are false.
			atts[0] = new XBRLAttribute(new QName("complement"), BooleanValue.get(complement));
			atts[1] = new XBRLAttribute(new QName("cover"), BooleanValue.get(cover));
			try {
				TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/variable", "http://www.xbrl.org/2008/variable.xsd", context);
				XBRLRelationship.make(context.exlb, relationshipName, relFrom, relTo, arcroleType, atts, true);
			} catch (final XBRLValidationException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Validation error while creating the relationship. The error is " + e.getMessage());
				}
			}

		}
	}
}
