/*
 * Reads one instruction row of the workbook and links each listed assertion to a severity resource
 * through a generic linkbase. executePh3 reads three cells to the right of the instruction point:
 * the linkbase URI, then cell references to the first id cell and the first severity cell.
 * createFormulaCodes builds the linkbase into context.exlb and walks both columns in step.
 * createFormulaSeverity finds the severity resource in the severities linkbase of the DTS and
 * draws an arc to it from the assertion. Each stage logs and gives up on its own failure without
 * throwing further.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;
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

import java.net.URI;
import java.util.Iterator;

import org.apache.logging.log4j.Level;

/**
 * 
 * Reads a table of assertion ids and severities and links each assertion to
 * the matching severity resource of the standard severities linkbase.
 * 
 */
public class FormulaSeverities extends GenericLinkAbstract implements
		InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {
		ExcelSheetPoint p = null;
		String uri = null;
		ExcelSheetPoint idColumn = null;
		ExcelSheetPoint valueColumn = null;
		boolean readOK = true;
		try {
			// p is a clone, so the instruction point in the context is not moved. The URI cell is
			// one step right, and the two reference cells lie three and four steps past the URI
			// cell.
			p = context.instructionPoint.clone().right();
			uri = TaxonomyBuilderUtils.getURIatPoint(p, context.wb).toString();
			p.right(3);
			idColumn = new ExcelSheetPoint(p.getContentAsString().trim(),
					context.wb);
			p.right();
			valueColumn = new ExcelSheetPoint(p.getContentAsString().trim(),
					context.wb);

		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						instruction + ": Cannot read parameter at:"
								+ p.toString());
			}
			readOK = false;
		}
		// The instruction needs an enclosing taxonomy or linkbase. If the context has neither,
		// nothing is generated, even when every cell was read.
		if (context.tx == null && context.lb == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						instruction + ": " + uri
								+ " is not inside a linkbase or taxonomy");
			}
			readOK = false;
		}

		if (readOK) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
				context.tb.getLogger().log(
						Level.TRACE,
						context.instructionPoint.toString() + " "
								+ instruction + ": " + uri);
			}
			// Runs only when all parameters were read and a taxonomy or linkbase is open.
			createFormulaCodes(context, uri, idColumn, valueColumn);
		}

	}

	private void createFormulaCodes(GenerationContext context, String uri,
			ExcelSheetPoint idColumn, ExcelSheetPoint valueColumn) {

		// add the assertion severity schema to the schemaLocation
		TaxonomyBuilder.addToSchemaLocation(
				"http://xbrl.org/2016/assertion-severity",
				"http://www.xbrl.org/2016/assertion-severity.xsd", context);

		// The new linkbase is kept in context.exlb, because createFormulaSeverity reads it from
		// there when it makes each relationship.
		context.exlb = createGenericLinkbaseFormulaHiLevelInstructions(context,
				uri);
		// if the extended link could not be created, nothing can be done
		if (context.exlb == null) {
			return;
		}

		// loop through rows
		ExcelSheetPoint point = idColumn.clone();
		// Both cursors are clones, so the start points passed in stay unchanged. They move
		// together, so row n of the id column pairs with row n of the value column.
		ExcelSheetPoint vp = valueColumn.clone();
		try {
			while (true) {
				// The loop has two normal ends: the cursor has moved past the last row of the
				// sheet, or the id cell reads END in any letter case.
				if (point.getRow() > point.getSheet().getSheet()
						.getLastRowNum()) {
					return;
				}
				String id = point.getContentAsString().trim();
				if ("END".equalsIgnoreCase(id)) {
					return;
				}
				// The finally block moves both cursors down on every path, including the continue
				// for an unknown id. A skipped row therefore never shifts the two columns apart or
				// loops forever.
				try {
					// A null fragment means no assertion has this id. That case only warns, and
					// the row is skipped.
					XMLFragment f = TaxonomyBuilder.getXMLFragment(id, context);
					if (f == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(),
								Level.WARN)) {
							context.tb.getLogger()
									.log(Level.WARN,
											context.instructionPoint + " "
													+ instruction
													+ ": Cannot find an assertion with id: '"
													+ id
													+ "' no custom code will be assigned");
						}
						continue;
					}
					String value = vp.getContentAsString().trim();
					createFormulaSeverity(f, value, context);

				} finally {
					point.down();
					vp.down();
				}
			}
		} catch (SheetPointAccessException e) {
			// Any unreadable id or value cell before END or the sheet end stops the whole table
			// here, and the rows already linked stay in place.
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger()
						.log(Level.ERROR,
								context.instructionPoint + " "
										+ instruction
										+ ": Cannot read value at:"
										+ e.getSheetPoint().toString()
										+ " Error message is: "
										+ e.getMessage() + ": missing end?");
			}
		}

	}

	/**
	 * The severities linkbase is looked up by its fixed URI and must already be in the DTS. The
	 * severity text is compared, ignoring case, with the local element names of its resources, so
	 * a cell reading warning matches a resource named WARNING.
	 */
	private void createFormulaSeverity(XMLFragment f, String value,
			GenerationContext context) {
		XBRLLinkbase serverity = context.dts.getLinkbaseByURI(URI
				.create("http://www.xbrl.org/2016/severities.xml"));
		if (serverity == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger()
						.log(Level.ERROR,
								context.instructionPoint + " "
										+ instruction + ": Cannot find linkbase "
										+ "http://www.xbrl.org/2016/severities.xml"
										+ " in the DTS. Please, make sure a reference to the linkbase exists in the DTS.");
			}
			return;
		}
		
		// Every extended link and its resources are searched, and the search stops at the first
		// match. Both loop guards test r, so the outer loop ends as well once a resource is found.
		Iterator it = serverity.getDocumentRootNode().getExtendedLinks();
		XBRLResource r = null;
		while (r == null && it.hasNext()){
			XBRLExtendedLink el = (XBRLExtendedLink) it.next();
			Iterator it2 = el.getResources();
			while (r==null && it2.hasNext()){
				XBRLResource r2 = (XBRLResource) it2.next();
				if (value.equalsIgnoreCase(r2.getNodeName().getLocalPart())){
					r = r2;
				}
			}
		}
		if (r == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger()
						.log(Level.ERROR,
								context.instructionPoint + " "
										+ instruction + ": Cannot find resource '"
										+ value
										+ "' in the linkbase. Values are OK, WARNING or ERROR.");
			}
			return;
		}
		
		// An empty arcrole list makes get(0) throw IndexOutOfBoundsException. That exception is
		// turned into null here, so the missing-arcrole error is reported in one place.
		XBRLArcroleType at = null;
		try {
			at = (XBRLArcroleType) context.dts.getArcroleType(
					"http://xbrl.org/arcrole/2016/assertion-unsatisfied-severity")
					.get(0);
		} catch (IndexOutOfBoundsException e) {
			at = null;
		}
		if (at == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger()
						.log(Level.ERROR,
								context.instructionPoint
										+ " "
										+ instruction
										+ ": Cannot find arcrole Type "
										+ "http://xbrl.org/arcrole/2016/assertion-unsatisfied-severity"
										+ " in the DTS. Please, make sure a reference to the schema "
										+ "http://www.xbrl.org/2016/assertion-severity.xsd"
										+ " is referenced in the DTS.");
			}
			return;
		}
		
		try {
			// The arc goes from the assertion fragment f to the severity resource r in
			// context.exlb. If it fails, only this row is lost, and the caller goes on with the
			// next row.
			XBRLRelationship.make(context.exlb, GenericLinkbase.standard_arc, f, r, at, null, true);
		} catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger()
						.log(Level.ERROR,
								"Exception during the creation of the relationship. Error is:"
								+ e.getMessage()+". Cell: "
										+ context.instructionPoint.toString());
			}
			return;
		}		
		
	}
}
