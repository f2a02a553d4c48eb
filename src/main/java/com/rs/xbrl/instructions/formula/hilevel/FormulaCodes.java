/*
 * Attaches custom rule codes to assertions, driven by one spreadsheet instruction row. executePh3
 * reads a linkbase URI and the start cells of two parallel columns, and checks that generation is
 * inside a taxonomy or linkbase. createFormulaCodes then builds a generic linkbase and walks both
 * columns down together: each left cell names an assertion and the matching right cell holds its
 * code. createFormulaCode turns each pair into a code resource joined to the assertion by an arc
 * whose arcrole type must already be in the DTS.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.customcodes.CustomCode;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;
import com.rs.xbrl.instructions.core.GenericLinkAbstract;

import org.apache.logging.log4j.Level;

public class FormulaCodes extends GenericLinkAbstract implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {
		boolean ok = true;
		ExcelSheetPoint cleanContext = null;
		String s = null;
		ExcelSheetPoint fromPoint = null;
		ExcelSheetPoint toPoint = null;
		try {
			// The URI is one cell right of the instruction, the assertion-column start three cells
			// further on, and the code-column start in the next cell.
			cleanContext = context.instructionPoint.clone().right();
			s = TaxonomyBuilderUtils.getURIatPoint(cleanContext,context.wb).toString();
			cleanContext.right(3);
			fromPoint = new ExcelSheetPoint(cleanContext.getContentAsString().trim(),context.wb);
			cleanContext.right();
			toPoint = new ExcelSheetPoint(cleanContext.getContentAsString().trim(),context.wb);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR,
						instruction + ": Cannot read parameter at:" + cleanContext.toString());
			// Any read failure blocks creation, but the domain check below still runs so that both
			// problems are logged.
			ok = ok && false;
		}
		// Generation needs an enclosing taxonomy or linkbase.
		if ((context.tx == null) && (context.lb == null)) {
			// we need to be inside an XBRL domain
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, instruction + ": " + s + " is not inside a linkbase or taxonomy");
			ok = ok && false;
		}
		if (ok) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE,
						context.instructionPoint.toString() + " " + instruction + ": " + s);
			createFormulaCodes(context,s,fromPoint,toPoint);
		}
	}

	private void createFormulaCodes(GenerationContext context, String uri, ExcelSheetPoint fromPoint,
			ExcelSheetPoint toPoint) {
		TaxonomyBuilder.addToSchemaLocation("http://vendor.example/2016/RSCustomRuleCodes",
				"http://www.vendor.example/2016/RSCustomRuleCodes.xsd", context);

		// Stored in context.exlb, which createFormulaCode reads for both the code resource and the
		// arc.
		context.exlb = super.createGenericLinkbaseFormulaHiLevelInstructions(context, uri);
		if (context.exlb == null)
			return;

		// prepare working
		fromPoint = fromPoint.clone();
		toPoint = toPoint.clone();
		try {
			// Bounded by the last row of the assertion column's sheet when no END cell is found.
			while (fromPoint.getRow() <= fromPoint.getSheet().getSheet().getLastRowNum()) {
				// get the assertion element name
				String aeName = fromPoint.getContentAsString().trim();
				// The comparison ignores case, so "end" also stops the walk.
				if ("END".equalsIgnoreCase(aeName)) {
					// we are done
					return;
				}
				try {
					XMLFragment x2 = TaxonomyBuilder.getXMLFragment(aeName, context);
					if (x2 == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
							context.tb.getLogger().log(Level.WARN,
									context.instructionPoint + " " + instruction + ": Cannot find an assertion with id: '"
											+ aeName + "' no custom code will be assigned");
						}

					} else {
						createFormulaCode(x2, toPoint.getContentAsString().trim(), context);
					}
				} finally {
					fromPoint.down();
					toPoint.down();
				}
			}

		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read value at:"
								+ e.getSheetPoint().toString() + " Error message is: " + e.getMessage()
								+ ": missing end?");
			}
		}

	}

	/**
	 * A code resource is created for each call, before the arcrole lookup.
	 */
	private void createFormulaCode(XMLFragment x2, String codeString, GenerationContext context) {
		CustomCode code = new CustomCode(context.exlb, false);
		code.setCustomCode(codeString);
		code.setRawParentXBRL(context.exlb);

		XBRLArcroleType arcroleType = null;
		try {
			// An empty lookup result makes get(0) throw, which leaves arcroleType null and leads
			// to the error below.
			arcroleType = (XBRLArcroleType) context.dts.getArcroleType("http://vendor.example/arcrole/2016/assertion-code").get(0);
		} catch (IndexOutOfBoundsException e) {
			// nothing
		}
		if (arcroleType == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger()
						.log(Level.ERROR,
								context.instructionPoint + " " + instruction + ": Cannot find arcrole Type "
										+ "http://vendor.example/arcrole/2016/assertion-code"
										+ " in the DTS. Please, make sure a reference to the the schema "
										+ "http://www.vendor.example/2016/RSCustomRuleCodes.xsd" + " is referenced in the DTS.");
			}
			return;
		}

		try {
			// The arc runs from the assertion to the code resource in the standard generic arc
			// element.
			XBRLRelationship.make(context.exlb, GenericLinkbase.standard_arc, x2, code, arcroleType, null, true);
		} catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						"Exception during the creation of the relationship. Error is:" + e.getMessage() + ". Cell: "
								+ context.instructionPoint.toString());
			}
		}
	}
}
