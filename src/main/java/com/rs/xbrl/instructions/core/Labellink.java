/*
 * Reads a LABELLINK instruction's parameters from the cells to the right of the instruction cell.
 * It then walks a column of label texts and a column of concepts together, row by row. Each row
 * that passes the optional concept filter and has both a known concept and non-empty text gets a
 * label resource, new or reused, in the given role and language. That label is tied to the concept
 * with a concept-label arc inside the linkbase returned by createLabelLinkbase.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.LabelLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLLabelResource;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.List;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Level;

public class Labellink extends LabelLinkAbstract implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {

		String unitAt = null;
		String lang = null;
		String roleURI = null;
		boolean bOkToContinue = true;

		ExcelSheetPoint sp = null;
		ExcelSheetPoint labelSp = null;
		ExcelSheetPoint conceptSp = null;

		try {
			// Parameters are read by offset from the instruction cell: 1 is the linkbase location,
			// 2 the language, 3 the filter, 4 the first label cell, 5 the first concept cell and 6
			// the role URI. For an instruction in A5 these are B5, C5, D5, E5, F5 and G5.
			sp = context.instructionPoint.clone().right(1);
			unitAt = (TaxonomyBuilderUtils.getURIatPoint(sp, context.wb)).toString();
			sp.right();
			lang = sp.getContentAsString().trim();
			sp = context.instructionPoint.clone().right(6);
			roleURI = (TaxonomyBuilderUtils.getURIatPoint(sp, context.wb)).toString();
			sp = context.instructionPoint.clone().right(4);
			// read the first label and concept locations
			labelSp = new ExcelSheetPoint(sp.getContentAsString().trim(), context.wb);
			sp.right();
			conceptSp = new ExcelSheetPoint(sp.getContentAsString().trim(), context.wb);
		} catch (SheetPointException e) {
			// sp is reassigned for each parameter, so the logged cell is the one whose read
			// failed.
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint.toString() + " " + "LABELLINK: Cannot read parameter at:" + sp.toString());
			}
			bOkToContinue = false;
		}
		String filterList = null;
		try {
			// The filter is optional, and an empty or unreadable cell means every concept row is
			// processed.
			sp = context.instructionPoint.clone().right(3);
			filterList = sp.getContentAsString().trim();
			if (filterList.isEmpty()) {
				filterList = null;
			}
		} catch (SheetPointException e) {
			filterList = null;
		}

		// Labels need a container, so either a taxonomy or a linkbase block must be open.
		if ((context.tx == null) && (context.lb == null)) {
			bOkToContinue = false;
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " LABELLINK: "
						+ roleURI + " is not inside a linkbase or taxonomy");
			}
		}
		if (bOkToContinue) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
				context.tb.getLogger().log(Level.TRACE,
						context.instructionPoint.toString() + " LABELLINK: " + roleURI);
			}
			try {
				createLabelsLinkbase(context, unitAt, labelSp, lang, roleURI, conceptSp, filterList);
			} catch (XBRLInconsistentDTSException e) {
				// A DTS inconsistency is logged and not rethrown, so the instruction ends without
				// stopping the caller.
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint.toString() + " LABELLINK: " + roleURI + " is raises inconsistent dts error " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Moves labelSp and conceptSp down together, one row per loop pass, so the label in a given
	 * row always pairs with the concept in that same row.
	 */
	private void createLabelsLinkbase(GenerationContext context, String linkbaseLocation, ExcelSheetPoint labelSp, String labelsLang, String labelRoleURI, ExcelSheetPoint conceptSp, String filter) throws XBRLInconsistentDTSException {
		LabelLinkbase labelsLB;
		XBRLLabelResource newlabel;
		XBRLArcroleType arcroletype;

		labelsLB = createLabelLinkbase(context, linkbaseLocation);
		// A null linkbase means the helper could not supply one, and nothing is written.
		if (labelsLB == null)
			return;

		List<XBRLRoleType> foundRoleTypes = null;
		XBRLRoleType labelRoleType;
		// An empty list from getRoleType throws on get(0), and that case is treated as an unknown
		// role.
		try {
			foundRoleTypes = context.dts.getRoleType(labelRoleURI);
			labelRoleType = foundRoleTypes.get(0);
		} catch (IndexOutOfBoundsException e) {
			labelRoleType = null;
		}

		if (labelRoleType == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
				context.tb.getLogger().log(Level.WARN, "Role " + labelRoleURI + " not found or defined in the DTS. No labels will be created in that role.");
			}
			return;
		}

		// Every label is tied to its concept with the standard concept-label arcrole.
		arcroletype = context.dts.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/concept-label");

		XMLFragment concept;
		String labellabel;
		// The bound is the concept sheet's last row, and a concept cell that resolves to no
		// concept ends the loop earlier.
		while (conceptSp.getRow() <= conceptSp.getSheet().getSheet().getLastRowNum()) {
			// Tokens are split on commas and trimmed, then compared exactly. For example, "A, B"
			// matches "A" and "B". An unreadable concept cell counts as filtered out.
			if (filter != null) {
				boolean bFilteredOut = true;
				try {
					String s = conceptSp.getContentAsString().trim();
					for (StringTokenizer st = new StringTokenizer(filter, ","); st.hasMoreTokens() && bFilteredOut;) {
						String t = st.nextToken().trim();
						if (t.equals(s)) {
							bFilteredOut = false;
						}
					}
				} catch (SheetPointAccessException e) {
					// do nothing
				}
				if (bFilteredOut) {
					labelSp.down();
					conceptSp.down();
					continue;
				}
			}

			try {
				concept = context.tb.getConceptAtPoint(context.dts, conceptSp);
			} catch (SheetPointAccessException e) {
				labelSp.down();
				conceptSp.down();
				continue;
			}
			// A null concept acts as the end marker, so rows below it are not read even if they
			// hold data.
			if (concept == null) {
				break;
			}

			try {
				labellabel = labelSp.getContentAsString().trim();
			} catch (SheetPointAccessException e) {
				labellabel = null;
			}

			// Rows without label text are skipped, so gaps in the label column are allowed.
			if ((labellabel == null) || ("".equals(labellabel))) {
				labelSp.down();
				conceptSp.down();
				continue;
			}
			// This is only a warning: the label is still created in a role that is not declared
			// for label resources.
			if (!(labelRoleType.isUsedOn(LabelLinkbase.lbResource))) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
					context.tb.getLogger().log(Level.WARN,
							context.instructionPoint.toString() + " " + instruction + ": role URI:" + labelRoleURI + " Cannot be used in "
									+ XMLTools.qnameToString2(LabelLinkbase.lbResource) + ". Add '" + XMLTools.qnameToString2(LabelLinkbase.lbResource) + "' to parameter 2 of the ROLE instruction.");
				}
			}

			newlabel = new XBRLLabelResource(labelsLB, labelsLang, labellabel, labelRoleType, false);

			// Reusing an equivalent existing resource avoids duplicate labels, and only a label
			// with no match is attached to this linkbase.
			XBRLLabelResource sim = (XBRLLabelResource) context.dts.getSimilarResource(newlabel, labelsLB);

			if (sim instanceof XBRLLabelResource) {
				newlabel = sim;
			} else {
				newlabel.setRawParentXBRL(labelsLB);
			}

			try {
				XBRLRelationship.make(labelsLB, LabelLinkbase.standard_arc, concept, newlabel, arcroletype, null, true);
			} catch (XBRLValidationException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,"Concept-Label relationship error: "+e.getMessage()+" cell is:"+labelSp.toString());
				}
			}
			labelSp.down();
			conceptSp.down();
		}

	}

}
