/*
 * Creates a variable arc from relFrom to relTo, with the variable name read from the instruction
 * row as its name attribute. The variable-set arcrole type must already be in the DTS. If it is
 * not, an error is logged and no arc is made. The variable schema location is registered just
 * before the relationship is built. A validation failure while building it is logged, not thrown.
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

/**
 * This class represents a variable:variableArc XBRL relationship.
 *
 */
public class VariableArc extends FLArc {

	@SuppressWarnings("deprecation")
	@Override
	protected void executeArc(final GenerationContext context) {
		boolean ok = true;
		ExcelSheetPoint p = null;
		QNameValue qn = null;

		try {
			// The variable name sits four columns right of the instruction; p is assigned first so
			// the log message can show the cell that failed.
			p = context.instructionPoint.clone().right(4);
			qn = XMLTools.qnameValue(context.tb.getQNameAtPoint(context, p, false));
		} catch (final SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read variable name at " + ((p == null) ? "(null)" : p) + " error is " + e.getMessage());
			}
			ok = false;
		}

		if (ok) {
			final QName relationshipName = new QName("http://xbrl.org/2008/variable", "variableArc", "variable");
			XBRLArcroleType arcroleType = null;
			try {
				// Only the first arcrole type found is used; an empty result list is caught and
				// treated as not found.
				arcroleType = (XBRLArcroleType) context.dts.getArcroleType("http://xbrl.org/arcrole/2008/variable-set").get(0);
			} catch (final IndexOutOfBoundsException e) {
				arcroleType = null;
			}
			if (arcroleType == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Cannot find arcrole Type " + "http://xbrl.org/arcrole/2008/variable-set" + " in the DTS. Please, make sure a reference to the the schema " + "http://www.xbrl.org/2008/variable.xsd"
									+ " is referenced in the DTS.");
				}
				return;
			}

			final XBRLAttribute[] atts = new XBRLAttribute[1];
			// The arc carries exactly one attribute, name, holding the QName read from the row.
			atts[0] = new XBRLAttribute(new QName("name"), qn);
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
