/*
 * Reads a render hint definition from the instruction row and binds it to a role type through an
 * arc. executeResource reads, in order, the role URI (+2), the view mode (+3), a preferred flag
 * (+4), a reference to the axis block (+5) and an optional reference to a primary concept (+6).
 * Each required read runs only if all earlier ones succeeded. buildRenderHint resolves the role
 * type, creates the RenderHints resource and fills its x, y and z axes from columns of QNames. It
 * then adds the resource to the linkbase and makes a role-hints arc from the role type to it.
 */
package com.rs.xbrl.instructions.renderhints;

import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.renderhints.RenderHints;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;
import com.rs.xbrl.instructions.formula.GenericResource;

import java.net.URI;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * Defines a RenderHint in the graph.
 *
 */
public class RenderHintsInstruction extends GenericResource {

	@Override
	protected void executeResource(GenerationContext context) {
		// Parameters!
		URI role = null;
		// Stays -1 unless the mode cell holds one of the three accepted words, which map to 1, 2
		// or 4.
		int type = -1;
		boolean isPreferred = false;
		ExcelSheetPoint point = null;
		QName concept = null;
		// Start!
		boolean caught = true;
		try {
			role = TaxonomyBuilderUtils.getURIatPoint(context.instructionPoint.clone().right(2), context.wb);
		} catch (SheetPointAccessException spae) {
			caught = false;
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
						+ ": Cannot read URI at " + context.instructionPoint.clone().right(2) + " error is "
						+ spae.getMessage());
			}
		}
		// Parse the mode.
		if (caught) {
			// Read what's in the cell.
			try {
				String value = context.instructionPoint.clone().right(3).getContentAsString();
				// The cell is trimmed and matched ignoring case. For example, " Form " gives 4,
				// and any other text stops the instruction.
				if (value.trim().equalsIgnoreCase("dimensional")) {
					type = 2;
				} else if (value.trim().equalsIgnoreCase("traditional")) {
					type = 1;
				} else if (value.trim().equalsIgnoreCase("form")) {
					type = 4;
				} else {
					caught = false;
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR,
								context.instructionPoint + " " + instruction + ": Cannot read mode at "
										+ context.instructionPoint.clone().right(3)
										+ ". must be one of 'dimensional','traditional' or 'form'.");
					}
				}
			} catch (SheetPointAccessException spae) {
				caught = false;
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
							+ ": Cannot read mode at " + context.instructionPoint.clone().right(3) + " error is "
							+ spae.getMessage());
				}
			}
		}
		if (caught) {
			try {
				// Options are: true/TRUE false/false.
				isPreferred = context.instructionPoint.clone().right(4).getContentAsBoolean();
			} catch (SheetPointAccessException spae) {
				caught = false;
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction
									+ ": Cannot determine if this is preferred reading cell "
									+ context.instructionPoint.clone().right(4) + " error is " + spae.getMessage()
									+ " try values such as 'true' or 'false'");
				}
			}
		}
		if (caught) {
			try {
				// The cell holds a reference to another cell, the top of the first axis column,
				// and not a value.
				point = context.instructionPoint.clone().right(5).getContentAsSheetPoint(context.wb);
			} catch (SheetPointAccessException spae) {
				caught = false;
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
							+ ": Cannot read cell reference at " + context.instructionPoint.clone().right(5)
							+ " error is " + spae.getMessage());
				}
			} catch (InvalidSheetPointException e) {
				caught = false;
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
							+ ": Cannot read cell reference at " + context.instructionPoint.clone().right(5)
							+ " error is " + e.getMessage());
				}
			}
		}
		// Optional primary concept.
		if (caught) {
			// Optional: if either read fails, concept stays null and caught is left unchanged.
			try {
				// The concept expression.
				ExcelSheetPoint point1 = context.instructionPoint.clone().right(6).getContentAsSheetPoint(context.wb);
				concept = context.tb.getQNameAtPoint(context, point1, true);
			} catch (SheetPointAccessException spae) {
				// nothing!
			} catch (InvalidSheetPointException e) {
				// nothing!
			}
		}
		// Generate the render hint!
		if (caught) {
			buildRenderHint(role, concept, type, isPreferred, point, context);
		}

	}

	private void buildRenderHint(URI role, QName concept, int type, boolean isPreferred, ExcelSheetPoint point,
			GenerationContext context) {
		// Register the render hints schema location.
		TaxonomyBuilder.addToSchemaLocation("http://www.reportingstandard.com/2014/RSRenderingHints",
				"http://www.reportingstandard.com/2014/RSRenderHints.xsd", context);
		// The role is mandatory!
		XBRLRoleType roleType = null;
		try {
			// Only the first role type for the URI is used. An empty list throws
			// IndexOutOfBoundsException, which leaves roleType null and ends the method.
			roleType = context.dts.getRoleType(role.toString()).get(0);
		} catch (IndexOutOfBoundsException e) {
			// Role not defined in the DTS.
		}
		if (roleType == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": role URI: " + role
								+ " is not a standard role and is not defined in the DTS. You may need to include "
								+ "the schema where the role is defined in a LOAD instruction or "
								+ "use a ROLE instruction to define it");
			}
			return;
		}
		RenderHints renderHint = new RenderHints(context.exlb, false);
		doResource(context, renderHint);
		// Receives the 1, 2 or 4 chosen from the mode cell.
		renderHint.setViewMode(type);
		renderHint.setPrimary(concept);
		renderHint.setPreferred(isPreferred);
		// Axises.
		for (String axis : new String[] { "x", "y", "z" }) {
			// Each axis scans a clone downward from the current point, numbering dimensions from
			// 1. It stops at the first cell giving a null QName, or at an unreadable cell, which
			// is logged as a warning.
			ExcelSheetPoint point1 = point.clone();
			// Axis index!
			int index = 1;
			boolean stop = false;
			while (!stop) {
				try {
					QName concept1 = context.tb.getQNameAtPoint(context, point1, false);
					// A null QName ends the axis without adding an entry, so a gap ends the list.
					if (concept1 == null) {
						stop = true;
					}
					if (!stop) {
						renderHint.setAxisDimension(axis, index, concept1);
					}
				} catch (SheetPointAccessException spe) {
					stop = true;
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
						context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + instruction
								+ ": cannot read QName at " + point1 + ". " + spe.getMessage());
					}
				}
				index++;
				point1.down();
			}
			// The shared point moves two columns after each axis. For example, with the reference
			// at C10, x is read from C10 down, y from E10 down and z from G10 down.
			point.right().right(); // 2 columns forward.
		}
		// Link to the graph!
		addToLinkbase(context, renderHint);
		XBRLArcroleType attributeRole = null;
		try {
			// This lookup comes after addToLinkbase, so a missing arcrole only skips the arc and
			// not the resource added before it.
			attributeRole = context.dts.getArcroleType("http://reportingstandard.com/arcrole/2014/role-hints").get(0);
		} catch (IndexOutOfBoundsException e) {
			// Arcrole not defined in the DTS.
		}
		// Found the role?
		if (attributeRole == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
						+ ": Cannot find arcrole Type " + "http://reportingstandard.com/arcrole/2014/role-hints"
						+ " in the DTS. Please, make sure a reference to the the schema "
						+ "http://www.reportingstandard.com/2014/RSRenderHints.xsd" + " is referenced in the DTS.");
			}
			return;
		}
		try {
			// Arc from the role type to the hint, using the standard arc name and no extra
			// attributes. Validation errors are logged only.
			XBRLRelationship.make(context.exlb, GenericLinkbase.standard_arc, roleType, renderHint, attributeRole, null,
					true);
		} catch (XBRLValidationException xve) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
						+ ": Validation error while creating the relationship. The error is " + xve.getMessage());
			}
		}
	}
}
