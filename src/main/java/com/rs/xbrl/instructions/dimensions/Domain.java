/*
 * Builds an explicit domain from a worksheet table and writes it to a definition linkbase.
 * executePh3 reads the target role URI, an optional code and three cell addresses from the cells
 * to the right of the instruction cell, then calls createDomain. createDomain rejects a code
 * already in the shared cacheDomains map and has getMembersFromPresTable walk the table row by
 * row. That walk turns each row's concept into a member, and the cell indentation in one column
 * decides which earlier member becomes its parent. The finished domain is cached under its code, a
 * definition linkbase is opened for the role, and each top-level member is passed to
 * doOtherMembers.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.Stack;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * Instruction DOMAIN: defines an explicit domain whose members and their
 * parent-child structure are read from a table in the workbook.
 */
public class Domain extends DPBase implements InstructionPhase3 {
	@Override
	public void executePh3(GenerationContext context) {
		// Get the base definition information for the ClsDomain header
		ExcelSheetPoint point = null;
		boolean bExec = true;
		String TaxonomyURI = null;
		String code = null;
		ExcelSheetPoint contextPoint = null;
		ExcelSheetPoint deiItemPoint = null;
		ExcelSheetPoint presOrderPoint = null;

		try {
			// Parameters sit in fixed columns after the instruction cell: the role URI at +1, the
			// code at +2, and at +4, +5 and +6 the first cells of the indentation, concept and
			// order columns; column +3 is not read.
			point = context.instructionPoint.clone().right(1);// URI
			TaxonomyURI = TaxonomyBuilderUtils.getURIatPoint(point, context.wb).toString();
			point.right();// CODE
			// An unreadable code is not an error: it leaves code null, so the domain is still
			// built but never cached.
			try {
				code = point.getContentAsString();
			} catch (SheetPointAccessException e) {
				code = null;
			}
			point = context.instructionPoint.clone().right(4);// CONTEXT
			// These three cells hold cell addresses as text, each turned into a cursor on the
			// workbook; if any read fails, bExec stops the instruction.
			contextPoint = new ExcelSheetPoint(point.getContentAsString().trim(), context.wb);
			point.right();// Concept
			deiItemPoint = new ExcelSheetPoint(point.getContentAsString().trim(), context.wb);
			point.right();// Order
			presOrderPoint = new ExcelSheetPoint(point.getContentAsString().trim(), context.wb);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " DOMAIN: Cannot read parameter at:" + point.toString());
			bExec = false;
		}

		// Is a taxonomy or linkbase open?
		if (context.tx == null && context.lb == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " DOMAIN: " + TaxonomyURI + " is not inside a linkbase or taxonomy");
			bExec = false;
		}

		// All is ready, define the ClsDomain
		if (bExec) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " DOMAIN: " + TaxonomyURI);
			createDomain(context, TaxonomyURI, code, contextPoint, deiItemPoint, presOrderPoint);
		}
	}

	/**
	 * Starts at the three given cells and moves all three down one row per pass, so one row across
	 * the columns describes one member. The walk stops at the first row whose concept lookup
	 * returns null, at an access failure, or at an indentation below the first member's. The
	 * domain is returned with whatever was collected by then.
	 */
	private DPBase.ClsDomain getMembersFromPresTable(GenerationContext context, ExcelSheetPoint contextPoint, ExcelSheetPoint deiItemPoint, ExcelSheetPoint presOrderPoint) {
		DPBase.ClsDomain domain = new DPBase.ClsDomain();
		domain.dimensionType = 1;
		domain.members = new Vector<DPBase.ClsMembers>();
		domain.def = null;

		Double order = null;
		short initialIndention = 0;
		// This is the caller's deiItemPoint object itself, so the down calls below also move the
		// caller's cursor, as they do for contextPoint and presOrderPoint.
		ExcelSheetPoint pDeiItemPoint = deiItemPoint;
		// Chain of open parents: index 0 holds the current top-level member and each higher index
		// holds a member one level deeper.
		Stack<DPBase.ClsMembers> parentCls = new Stack<DPBase.ClsMembers>();
		
		try {
			do {
				order = null;
				try {
					// A non-numeric or unreadable order cell is not an error; the member just gets
					// a null order.
					order = presOrderPoint.getContentAsDouble();
				} catch (SheetPointAccessException ex) {
					// cannot obtain a double. The order is null
				} catch (NumberFormatException ex) {
					// excel content does not represent a number
				}

				XMLFragment xmlFragment = context.tb.getConceptAtPoint(context.dts, pDeiItemPoint);
				if (xmlFragment == null) {
					return domain;
				}

				if (xmlFragment instanceof XBRLItem) {
					XBRLItem item = (XBRLItem) xmlFragment;
					XBRLItem dim = (XBRLItem) context.dts.getConcept(XDTProcessor.dimensionItemQName);
					// A missing dimensionItem definition ends the walk, while a missing
					// hypercubeItem definition only logs and skips the row. Items in either
					// substitution group are also logged and skipped.
					if (dim == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
							context.tb.getLogger().log(Level.WARN,
									"Cannot obtain concept definition for xbrldt:dimensionItem. Dimensions schema MUST be imported before this instructions is executed");
						return domain;
					}
					XBRLItem hypercube = (XBRLItem) context.dts.getConcept(XDTProcessor.hypercubeItemQName);
					if (hypercube == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
							context.tb.getLogger().log(Level.WARN,
									"Cannot obtain concept definition for xbrldt:hypercubeItem. Dimensions schema MUST be imported before this instructions is executed");
					} else if (dim.isInSubstitutionGroup(item)) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
							context.tb.getLogger().log(Level.WARN, "Concept referenced at: " + pDeiItemPoint.toString() + " is not a valid domain member.");
					} else if (hypercube.isInSubstitutionGroup(item)) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
							context.tb.getLogger().log(Level.WARN, "Concept referenced at: " + pDeiItemPoint.toString() + " is not a valid domain member.");
					} else {
						DPBase.ClsMembers members = new DPBase.ClsMembers();
						members.item = xmlFragment;
						members.order = order;
						members.bUsable = true;
						// Find parent-Cls based on indentation
						ExcelSheetPoint pIndention = contextPoint.clone();
						// The nesting level comes from the indentation style of the cell in the
						// indentation column, not from leading spaces in the text.
						short indentionLevel = pIndention.getStyle().getIndention();
						// The stack is empty only before the first accepted member, because every
						// later member either refills it or is added to it, so the first member
						// fixes level 0.
						if (parentCls.isEmpty())
							initialIndention = indentionLevel;

						// Example with indentations 2,3,4,3,2 for A,B,C,D,E: A sets level 0; B
						// (level 1) goes under A; C (level 2) goes under B; D (level 1) pops back
						// to A and goes under it; E (level 2-2=0) starts a new top-level member.
						if (indentionLevel == initialIndention) {
							// Level 0 is never empty
							parentCls.clear(); // required for new level 0
							parentCls.add(members);
							domain.members.add(members);
						} else if (indentionLevel - initialIndention < 0) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
								context.tb
										.getLogger()
										.log(Level.ERROR,
												"Member referenced at: "
														+ pIndention.toString()
														+ " contains indentation level lower than initial indentation. The parent-child structure is not properly defined, if you see this element OK according with its parent, please review the element contains no spaces on the left. Make sure you are using the right indentation levels on every element to define the parent-child relationships. Processing of the domain will finish now!");
							return domain;
						} else {
							// Popping down to the member's level leaves its parent on top. A
							// member that jumps more than one level deeper is attached to the
							// deepest open parent but not pushed, so the next rows cannot nest
							// under it.
							if (indentionLevel - initialIndention < parentCls.size())
								while (parentCls.size() > (indentionLevel - initialIndention))
									parentCls.pop();
							(parentCls.peek()).add(members);
							if (indentionLevel - initialIndention == parentCls.size())
								parentCls.add(members);
						}
					}
				} else if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN, "Element reference at: " + pDeiItemPoint + " is not an XBRL Item. Cannot be added as a domain member and is ignored.");
				// Skipped and rejected rows still advance all three cursors, keeping the columns
				// aligned.
				pDeiItemPoint.down();
				contextPoint.down();
				presOrderPoint.down();
			} while (true);
		} catch (SheetPointAccessException ex) {
			// Moving past the readable area also ends the walk; the members gathered so far are
			// still returned.
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Cannot access to data in cell: " + pDeiItemPoint + " maybe END is needed there.\n" + ex.getMessage());
		}

		return domain;
	}

	private void createDomain(GenerationContext context, String TaxonomyURI, String code, ExcelSheetPoint contextPoint, ExcelSheetPoint deiItemPoint, ExcelSheetPoint presOrderPoint) {
		// Define the ClsDomain now
		DefinitionLinkbase dinklb = null;
		DPBase.ClsDomain aDomain = null;
		// A null or blank code skips both the duplicate check and the caching, so any number of
		// code-less domains may be defined.
		if (code == null || code.trim().length() < 1 || context.dpContext.cacheDomains.get(code) == null) {
			aDomain = getMembersFromPresTable(context, contextPoint, deiItemPoint, presOrderPoint);

			// Define the roleRef
			aDomain.vAttributes = new XBRLAttribute[1];
			// The domain's only attribute is targetRole, set to the URI read from the instruction
			// row.
			aDomain.vAttributes[0] = new XBRLAttribute(XDTProcessor.targetRole, TaxonomyURI);

			// Adds the aDomain to the cache
			if (code != null && code.trim().length() > 0)
				context.dpContext.cacheDomains.put(code, aDomain);

		} else { // duplicate code
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " " + instruction + ": Duplicate code: " + code + " in a domain definition. Duplicates are illegal.");
			return;
		}

		// roleType definition
		dinklb = createDefinitionLinkbase(context, TaxonomyURI);
		if (dinklb == null)
			return;

		// Linkbase ready, save the aDomain
		for (DPBase.ClsMembers members : aDomain.members) {
			// Only the top-level members are passed here; each one holds its own children.
			doOtherMembers(context, dinklb, members);
		}
	}
}
