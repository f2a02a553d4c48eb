/*
 * Builds XBRL formula assertions in a generic link from a block of spreadsheet cells. executePh3
 * reads the instruction row to find the formula column, prefixes, row-control column and the
 * optional tables, labels and messages. createFormulaLinkbase then walks the rows until an END
 * marker and hands each non-empty "R(...)" cell to parseFormula. parseFormula splits the text with
 * extractParameters, which picks a separator via getListSeparator and rejoins pieces until
 * isBalanced holds, then dispatches on the rule code to the existence, value or consistency
 * builders, which finish with processLabels. Every builder writes into context.exlb, so
 * createFormulaLinkbase must set it before any row is parsed.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.assertions.XBRLConsistencyAssertion;
import com.ihr.xbrl.om.assertions.XBRLExistenceAssertion;
import com.ihr.xbrl.om.assertions.XBRLValueAssertion;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLDuplicateException;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLFormula;
import com.ihr.xbrl.om.formula.aspects.ConceptAspectRule;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.TextTools;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;
import com.rs.xbrl.instructions.core.GenLabel;
import com.rs.xbrl.instructions.core.GenericLinkAbstract;
import com.rs.xbrl.instructions.genericmessages.Message;

import java.net.URI;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.IntegerValue;

import org.apache.logging.log4j.Level;

/**
 * Phase-3 instruction handler with no fields of its own: state between methods travels through the
 * GenerationContext, and every log message uses the inherited instruction name.
 */
public class FormulaLink extends GenericLinkAbstract implements InstructionPhase3 {

	/**
	 * Reads the cells to the right of the instruction cell in a fixed order: the link role URI at
	 * offset 1, then cell references at offsets 4, 5 and 6 to the formula column, prefix table and
	 * row-control column. Offsets 7 to 12 hold the optional parameters table, general variables
	 * table, label text, label column, satisfied-message column and unsatisfied-message column.
	 */
	@Override
	public void executePh3(GenerationContext context) {
		String uri = null;
		ExcelSheetPoint instructionPoint = context.instructionPoint;
		// Work on a clone so that stepping right leaves context.instructionPoint where it is,
		// because later log messages still print it.
		ExcelSheetPoint currentPoint = instructionPoint.clone().right();
		ExcelSheetPoint formulaPoint = null;
		ExcelSheetPoint prefixPoint = null;
		ExcelSheetPoint parmsPointer = null;
		ExcelSheetPoint parmsTable = null;
		ExcelSheetPoint generalVariablesTable = null;
		String label = null;
		ExcelSheetPoint labelPoint = null;
		ExcelSheetPoint satisfiedPoint = null;
		ExcelSheetPoint unsatisfiedPoint = null;
		String linkType = null;
		// proceed gates every later step. Once a mandatory cell fails, the optional cells are not
		// read and nothing is generated, but the processed tables are still cleared at the end.
		boolean proceed = true;
		

		// The URI and the three mandatory references must all resolve; a SheetPointException from
		// any of them ends the work for this instruction.
		try {

			// URI associated with Extended Link Role
			uri = TaxonomyBuilderUtils.getURIatPoint(currentPoint, context.wb)
					.toString();
			// jump to get the list with the formulas
			currentPoint.right(3);
			formulaPoint = new ExcelSheetPoint(currentPoint
					.getContentAsString().trim(), context.wb);

			// prefixes
			currentPoint.right();
			prefixPoint = new ExcelSheetPoint(currentPoint.getContentAsString()
					.trim(), context.wb);

			// rows
			currentPoint.right();
			parmsPointer = new ExcelSheetPoint(currentPoint
					.getContentAsString().trim(), context.wb);
		} catch (SheetPointException sre) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(
						Level.ERROR,
						this.instruction + ": Cannot read parameter at:"
								+ currentPoint.toString());
			}
			proceed = false;
		}

		// get the pointer to any optional cells

		// reads the table of parameters (if any)
		if (proceed) {
			// An empty or unreadable parameters-table cell is not an error and simply means there
			// is no table. A warning is logged only when non-empty text fails to convert to a cell
			// reference.
			currentPoint.right();
			try {
				String s = currentPoint.getContentAsString().trim();
				try {
					parmsTable = new ExcelSheetPoint(s, context.wb);
				} catch (SheetPointException sre) {
					if (s != null && !s.isEmpty() && LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
						context.tb
							.getLogger()
							.log(Level.WARN, this.instruction
									+ ": Reading parameters table; cannot convert string '" + s
									+ "' to a cell reference. Error: "
									+ sre.getMessage()
									+ " at " + currentPoint.toString());
					}
					parmsTable = null;
				}
			} catch (SheetPointAccessException sre) {
				parmsTable = null;
			}
		}

		// reads the table of general variables (if any)
		if (proceed) {
			// Same handling as the parameters table, one column further right.
			currentPoint.right();
			try {
				String s = currentPoint.getContentAsString().trim();
				try {
					generalVariablesTable = new ExcelSheetPoint(s, context.wb);
				} catch (SheetPointException sre) {
					if (s != null && !s.isEmpty() && LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
						context.tb
							.getLogger()
							.log(Level.WARN, this.instruction
									+ ": Reading general variables table; Cannot convert string '" + s
									+ "' to a cell reference. Error: "
									+ sre.getMessage()
									+ " at " + currentPoint.toString());
					}
					generalVariablesTable = null;
				}
			} catch (SheetPointAccessException sre) {
				generalVariablesTable = null;
			}
		}

		// reads the label names (if any)
		if (proceed) {
			// The label text and the three column references are read in sequence. A reference
			// that cannot be read or parsed leaves its point null, which later turns off the
			// matching per-row step. Only a failure to read the label text itself clears the
			// label, and in that case the three columns after it are not read.
			currentPoint.right();
			try {
				label = currentPoint.getContentAsString().trim();
				currentPoint.right();
				try {
					labelPoint = currentPoint.getContentAsSheetPoint(context.wb);
				} catch (SheetPointAccessException e) {
				} catch (InvalidSheetPointException e) {
				}
				currentPoint.right();
				try {
					satisfiedPoint = currentPoint.getContentAsSheetPoint(context.wb);
				} catch (SheetPointAccessException e) {
				} catch (InvalidSheetPointException e) {
				}
				currentPoint.right();
				try {
					unsatisfiedPoint = currentPoint.getContentAsSheetPoint(context.wb);
				} catch (SheetPointAccessException e) {
				} catch (InvalidSheetPointException e) {
				}
			} catch (SheetPointAccessException e) {
				label = null;
			}
		}
		//
		// is inside a taxonomy or a linkbase?
		if (context.tx == null && context.lb== null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
				context.tb.getLogger().log(Level.ERROR, instruction + ": " + uri + " is not inside a linkbase or taxonomy");
			}
			proceed = false;
		}
	
		if (proceed) {
			// Create relationships
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) { 
				context.tb.getLogger().log(Level.TRACE,
					instructionPoint.toString() + " " + this.instruction + ": " + uri);
			}
			this.createFormulaLinkbase(context, uri, 
					formulaPoint, 
					prefixPoint, 
					parmsPointer, 
					linkType,
					parmsTable, 
					generalVariablesTable, 
					label,
					labelPoint, 
					satisfiedPoint, 
					unsatisfiedPoint);
		}
		// removes the processed tables
		context.processedParametersTable = null;
		context.processedGeneralVariablesTable = null;
	}

	/**
	 * Creates the target generic link, then iterates the rows of the row-control column, moving
	 * the formula, row-control, label and both message pointers together so that row n of each
	 * column belongs to one rule. Example: formulas in C10:C11 with the row column starting at D10
	 * and holding END at D12 produce two parseFormula calls, for C10 and C11.
	 */
	private void createFormulaLinkbase(GenerationContext context, 
			String uri, 
			ExcelSheetPoint formulaPoint,
			ExcelSheetPoint prefixPoint, 
			ExcelSheetPoint parmsPointer, 
			String linkType,
			ExcelSheetPoint parmsTable,
			ExcelSheetPoint generalVariablesTable,
			String label,
			ExcelSheetPoint labelPoint,
			ExcelSheetPoint satisfiedPoint,
			ExcelSheetPoint unsatisfiedPoint)  {
		// Create an extended generic linkbase would allow to define
		// formulas with resources (inside a taxonomy alone, this also makes its embedded linkbase)
		context.exlb = this
				.createGenericLinkbaseFormulaHiLevelInstructions(context, uri);
		// A null extended link means the generic link could not be created, so no rows are read
		// and no assertion is made.
		if (context.exlb == null) {
			// This is becuase we could not create the element!
			return;
		}
		// We are adding a formula (again?); ensure the proper namespaces exist
		// at the top of the document
		context.lb.getDocumentRootNode().addNamespace("xbrli",
				"http://www.xbrl.org/2003/instance");
		context.lb.getDocumentRootNode().addNamespace("xfi",
				"http://www.xbrl.org/2008/function/instance");
		
		// xp is not a clone, so the loop moves the formula pointer that was passed in. sp is a
		// fixed copy of the first row-control cell, and every parseFormula call receives it as its
		// start point whatever row is being processed.
		ExcelSheetPoint xp = formulaPoint;
		ExcelSheetPoint sp = parmsPointer.clone();

		// Both tables are built against the context before any row is parsed; the returned objects
		// are not kept here.
		this.processParametersTable(parmsTable, context);
		this.processGeneralVariablesTable(generalVariablesTable, context);
		try {
			// The loop stops past the sheet's last row or at a row-control cell whose trimmed text
			// equals END in any letter case. A read failure on the row-control cell jumps to the
			// catch below and ends the loop.
			while (parmsPointer.getRow() <= parmsPointer.getSheet().getSheet()
					.getLastRowNum()
					&& !"END".equalsIgnoreCase(parmsPointer.getContentAsString()
							.trim())) {
				// -- XPath 2 expression
				String formula = null;
				try {
					formula = xp.getContentAsString().trim();
				} catch (SheetPointAccessException spre) {
					formula = null;
					// if the formula is null, is not necessarily an error
					// (maybe rows are freed for any reason)
				}
				// Blank formula cells are skipped but still advance every pointer, so spacer rows
				// keep the columns aligned.
				if (formula != null && !formula.trim().isEmpty()) {
					parseFormula(formula.trim(), context, prefixPoint, sp, label, labelPoint, satisfiedPoint, unsatisfiedPoint);
				}
				// All pointers move down together. An optional column that is null stays null, so
				// that rule has no label or message on any row.
				xp.down();
				parmsPointer.down();
				if (labelPoint != null) {
					labelPoint.down();
				}
				if (satisfiedPoint != null) {
					satisfiedPoint.down();
				}
				if (unsatisfiedPoint != null) {
					unsatisfiedPoint.down();
				}
			}
		} catch (SheetPointAccessException spre) {
			// Reached when the row-control column cannot be read before an END marker is met.
			// Rules parsed from earlier rows stay in the link.
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction
								+ ": Cannot read value at:"
								+ spre.getSheetPoint().toString()
								+ " Error message is: " + spre.getMessage()
								+ ": missing end?");
			}
		}

	}
	
	/**
	 * Returns null when no table reference was given; otherwise the table is constructed from that
	 * point and the context.
	 */
	private GeneralVariablesTable processGeneralVariablesTable(ExcelSheetPoint prmsTable, GenerationContext context) {
		if (prmsTable == null) {
			return null;
		}
		GeneralVariablesTable tablePar = new GeneralVariablesTable(prmsTable, context);
		return tablePar;
	}
	
	/**
	 * Returns null when no table reference was given; otherwise the table is constructed from that
	 * point and the context.
	 */
	private ParametersTable processParametersTable(ExcelSheetPoint prmsTable, GenerationContext context) {
		if (prmsTable == null) {
			return null;
		}
		ParametersTable tablePar = new ParametersTable(prmsTable, context);
		return tablePar;
	}

	/**
	 * Expects R(id, concept, expression, rule[, fallback table name]). The leading "R(" and final
	 * ")" are cut off before splitting, so R(E1,c,x,ex) becomes "E1,c,x,ex" and yields four parts.
	 */
	private void parseFormula(String formula, GenerationContext context, 
			ExcelSheetPoint prefixPoint,
			ExcelSheetPoint startPoint, 
			String label,
			ExcelSheetPoint labelPoint,
			ExcelSheetPoint satisfied,
			ExcelSheetPoint unsatisfied) {
		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.DEBUG)) {
			context.tb.getLogger().log(Level.DEBUG,
					context.instructionPoint + " " + instruction
							+ ": Parsing formula:" + formula);
		}
		// Only the prefix is upper-cased for the check, so r(...) is also accepted. The caller has
		// already trimmed surrounding spaces, so the closing parenthesis must be the last
		// character.
		if (!formula.toUpperCase().startsWith("R(") || !formula.endsWith(")")) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
				context.tb.getLogger().log(
					Level.ERROR,
					context.instructionPoint
							+ " "
							+ this.instruction
							+ ": Formula syntax error:"
							+ formula
							+ " does not start with 'R(' or does not ends with ')'.");
			}
			return;
		}
		// rule (
		String[] parts = extractParameters(formula.substring(2,
				formula.length() - 1));
		// A count below four or above five is a syntax error. The message names the separator that
		// getListSeparator picked, so the writer can see which one was assumed.
		if (parts.length < 4 || parts.length > 5) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
				context.tb.getLogger().log(Level.ERROR,  
					context.instructionPoint
						+ " "
						+ this.instruction
						+ ": Formula syntax error:"
						+ formula
						+ " all rules 'R(' requires 4 or 5 parameters, the parameter separator character is '"
						+ getListSeparator(formula) + "' make sure you are using it.");
			}
		} else {
			// Rule codes are tested in order on the trimmed, lower-cased fourth part. "ex" is
			// existence; "v" and "s" are value assertions with the covered-dimensions flag false
			// and true; pN and N% give proportional radii, and aN and a bare N give absolute
			// radii, all with the flag true; iN% and iN give the same radii with the flag false.
			// Example: "5%" gives 0.05 when the sign-and-digits text is "5".
			String rule = parts[3].trim().toLowerCase();
			if (rule.equals("ex")) {
				createExistenceAssetion(parts, context, prefixPoint, startPoint, label, labelPoint, satisfied, unsatisfied);
			} else if (rule.equals("v")) {
				createValueAssetion(parts, context, prefixPoint, startPoint,
						false, label, labelPoint, satisfied, unsatisfied);
			} else if (rule.equals("s")) {
				createValueAssetion(parts, context, prefixPoint, startPoint,
						true, label, labelPoint, satisfied, unsatisfied);
			} else if (rule.startsWith("p")
					&& this.isNumber(rule.substring(1))) {
				createProportionalConsistencyAssertion(parts, context,
						prefixPoint, startPoint,
						getNumber(rule.substring(1)), true, label, labelPoint, satisfied, unsatisfied);
			} else if (rule.endsWith("%")
					&& isNumber(TextTools.getSignAndDigits(rule))) {
				// percentage
				createProportionalConsistencyAssertion(parts, context,
						prefixPoint, startPoint,
						getNumber(TextTools.getSignAndDigits(rule)) / 100d,
						true, label, labelPoint, satisfied, unsatisfied);
			} else if (rule.startsWith("a")
					&& this.isNumber(rule.substring(1))) {
				createAbsoluteConsistencyAssertion(parts, context, prefixPoint,
						startPoint, getNumber(rule.substring(1)), true, label, labelPoint, satisfied, unsatisfied);
			} else if (isNumber(rule)) {
				createAbsoluteConsistencyAssertion(parts, context, prefixPoint,
						startPoint, getNumber(rule), true, label, labelPoint, satisfied, unsatisfied);
			} else if (rule.startsWith("i")
					&& isNumber(TextTools.getSignAndDigits(rule.substring(1).trim()))
					&& rule.endsWith("%")) {
				// percentage
				createProportionalConsistencyAssertion(parts, context, prefixPoint,
						startPoint,
						getNumber(TextTools.getSignAndDigits(rule.substring(1).trim())) / 100d,
						false, label, labelPoint, satisfied, unsatisfied);
			} else if (rule.startsWith("i")
					&& isNumber(TextTools.getSignAndDigits(rule.substring(1).trim()))) {
				createAbsoluteConsistencyAssertion(parts, context, prefixPoint,
						startPoint, getNumber(TextTools.getSignAndDigits(rule.substring(1).trim())), false, label, labelPoint, satisfied, unsatisfied);
			} else {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
					context.tb
						.getLogger()
						.log(Level.ERROR,  context.instructionPoint + " " + this.instruction
							+ ": Formula syntax error:" + formula
							+ " unrecognized rule type '" + parts[3] + "'.");
				}
			}
		}

	}

	/**
	 * Generates an absolute consistency assertion
	 * 
	 * @param parts
	 * @param context
	 * @param prefixes
	 * @param startPoint
	 * @param coveredDimensions
	 */
	private void createAbsoluteConsistencyAssertion(String[] parts,
			GenerationContext context, 
			ExcelSheetPoint prefixes,
			ExcelSheetPoint startPoint,
			double absoluteRadius,
			boolean coveredDimensions,
			String label,
			ExcelSheetPoint labelPoint,
			ExcelSheetPoint satisfied,
			ExcelSheetPoint unsatisfied) {
		// Radius type 'a' makes createConsistencyAssertion write the absolute acceptance radius
		// attribute.
		createConsistencyAssertion(parts, context, prefixes, 'a', absoluteRadius, startPoint, coveredDimensions, label, labelPoint, satisfied, unsatisfied);
	}

	/**
	 * Generates a proportional consistency assertion
	 * 
	 * @param parts
	 * @param context
	 * @param prefixes
	 * @param startPoint
	 * @param coveredDimensions
	 */
	private void createProportionalConsistencyAssertion(String[] parts, GenerationContext context, 
			ExcelSheetPoint prefixes, 
			ExcelSheetPoint startPoint,
			double proportionatioRadius,
			boolean coveredDimensions,
			String label,
			ExcelSheetPoint labelPoint,
			ExcelSheetPoint satisfied,
			ExcelSheetPoint unsatisfied) {
		// Radius type 'p' selects the proportional acceptance radius attribute; for percentage
		// rules the caller has already divided by 100.
		createConsistencyAssertion(parts, context, prefixes, 'p', proportionatioRadius, startPoint, coveredDimensions, label, labelPoint, satisfied, unsatisfied);
	}

	
	/**
	 * Generates a consistency assertion
	 * 
	 * @param parts
	 * @param context
	 * @param prefixes
	 * @param startPoint
	 * @param radiusType
	 * @param radius
	 * @param coveredDimensions
	 */
	private void createConsistencyAssertion(String[] parts, GenerationContext context, 
			ExcelSheetPoint prefixes, 
			char radiusType,
			double radius,
			ExcelSheetPoint startPoint,
			boolean coveredDimensions,
			String label,
			ExcelSheetPoint labelPoint,
			ExcelSheetPoint satisfied,
			ExcelSheetPoint unsatisfied) {

		// Builds a consistency assertion joined by an arc to a formula that computes the given
		// concept from the expression; the expression's variables are attached to the formula, not
		// to the assertion. Both schema locations are registered before any element is created.
		TaxonomyBuilder.addToSchemaLocation(
				"http://xbrl.org/2008/assertion/consistency",
				"http://www.xbrl.org/2008/consistency-assertion.xsd", context);
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/formula",
				"http://www.xbrl.org/2008/formula.xsd", context);

		
		ConceptParserResult conceptResult = ConceptParserResult
				.parseConcept(parts[1], context, prefixes, startPoint);
		QName concept = conceptResult.getConcept();
		if (concept == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " "
					+ this.instruction
					+ ": Cannot process concept name " + parts[1]
					+ " concept not found in the loaded or generated DTS!");
			}
			return;
		}
		ExpressionParserResult expr = ExpressionParserResult.parse(parts[2],
				context, prefixes, startPoint);
		if (expr == null) {
			return;
		}
		// An expression with no variables is refused before any resource is created, so nothing is
		// left half-built in the link.
		if (expr.getNumberOfVariables() == 0) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " "
					+ this.instruction
					+ ": It is not possible creating a new rule for expression '"
					+ parts[2] + "'. The expression contains no variables!");
			}
			return;
		}
		

		// create the Consistency Assertion
		XBRLResource consistencyAssertion = new XBRLResource(context.exlb,
				XBRLConsistencyAssertion.resourceName, false);

		// We need a consistency assertion ID
		if (parts[0] != null) {
			// Unlike the value and existence builders, a duplicate id here is only logged, and the
			// assertion is still built and attached.
			try {
				consistencyAssertion.setId(parts[0].trim());
			} catch (XBRLInconsistentDTSException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
					context.tb
						.getLogger()
						.log(Level.ERROR, context.instructionPoint + " "
							+ this.instruction + ": Duplicate resource id " + parts[0]);
				}
			}
		}
		// strict is always set to true. The switch then adds one radius attribute matching the 'a'
		// or 'p' passed by the two callers.
		consistencyAssertion.addAttribute(XBRLConsistencyAssertion.strict
				.getLocalPart(), BooleanValue.TRUE);
		switch (radiusType) {
		case 'a': {
			consistencyAssertion.addAttribute(XBRLConsistencyAssertion.absoluteAcceptanceRadiusQName
					.getLocalPart(), new DoubleValue(radius));
			break;
		}
		case 'p': {
			consistencyAssertion.addAttribute(XBRLConsistencyAssertion.proportionalAcceptanceRadiusQName
					.getLocalPart(), new DoubleValue(radius));
			break;
		}
		}

		// set parent
		try {
			consistencyAssertion.setRawParentXBRL(context.exlb);
		} catch (XBRLDuplicateException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
				context.tb
					.getLogger()
					.log(Level.ERROR, context.instructionPoint + " "
							+ this.instruction + ": Duplicate resource id "
							+ parts[0]);
			}
		}

		// Create the formula
		XBRLResource formula = new XBRLResource(context.exlb,
				XBRLFormula.formula, false);
		// The formula's value is the parsed expression, evaluated under the dimensional aspect
		// model with implicit filtering.
		formula.addAttribute("value", expr.getParsedExpression());
		formula.addAttribute(XBRLFormula.aspectModel, "dimensional");
		formula.addAttribute(
				XBRLFormula.implicitFiltering.getLocalPart(), BooleanValue.TRUE);

		// add precision
		XMLFragment fragment = new XMLFragment(context.dts);
		fragment.setNodeName(XBRLFormula.decimals);
		fragment.setValue(IntegerValue.ZERO);
		formula.addChild(fragment);

		// aspects
		XMLFragment aspects = new XMLFragment(context.dts);
		aspects.setNodeName(new QName("http://xbrl.org/2008/formula", "aspects",
				"formula"));
		formula.addChild(aspects);
		//
		XMLFragment conceptFragment = new XMLFragment(context.dts);
		conceptFragment.setNodeName(ConceptAspectRule.resourceName);
		aspects.addChild(conceptFragment);

		XMLFragment qname = new XMLFragment(context.dts);
		qname.setNodeName(new QName("http://xbrl.org/2008/formula", "qname",
				"formula"));
		qname.setValue(XMLTools.qnameValue(concept));
		conceptFragment.addChild(qname);

		// Other dimensions
		for (AspectOrFilter filter : conceptResult.getAspects()) {
			XMLFragment filterFragment = filter.getAspectFragment(context.dts);
			if (filterFragment != null) {
				aspects.addChild(filterFragment);
			}
		}

		// Formula source: assertion will refer to uncovered aspects.
		formula.addAttribute(XBRLFormula.source.getLocalPart(),
				XMLTools.qnameValue(XBRLFormula.uncovered));
		formula.setRawParentXBRL(context.exlb);
		//

		// relationship
		XBRLArcroleType arcroleType = null;
		// The arcrole is first looked up in the DTS. An empty result throws
		// IndexOutOfBoundsException, which triggers loading the consistency-assertion schema
		// relative to the linkbase base and asking it for the arcrole. A load failure is logged as
		// fatal and leaves arcroleType null for the check below.
		try {
			arcroleType = (XBRLArcroleType) context.dts.getArcroleType(
					"http://xbrl.org/arcrole/2008/consistency-assertion-formula").get(0);
		} catch (IndexOutOfBoundsException e) {
			try {
				URI absoluteURI = XBRLDocument.resolveURI(context.lb.getBase(),
						URI.create("http://www.xbrl.org/2008/consistency-assertion.xsd"));
				// try loading the schema (dynamically)
				arcroleType = ((XBRLTaxonomy) XBRLDocument
						.createDynamicDocument(context.dts, absoluteURI, null,
								true, context.lb)).getArcroleTypeByURI("http://xbrl.org/arcrole/2008/consistency-assertion-formula");
			} catch (DTSDiscoveryException e1) {
				context.tb.getLogger().fatal(e1);
			} catch (LicenseVerificationException e1) {
				context.tb.getLogger().fatal(e1);
			} catch (XBRLValidationException e1) {
				context.tb.getLogger().fatal(e1);
			}
		}

		// Without the arcrole, the assertion and formula stay in the link but are not joined, and
		// no variables or labels are added.
		if (arcroleType == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
				context.tb.getLogger().log(
					Level.ERROR,
					context.instructionPoint + " " + this.instruction
						+ ": Cannot find arcrole Type "
						+ "http://xbrl.org/arcrole/2008/consistency-assertion-formula"
						+ " in the DTS. Please, make sure a reference to the the schema "
						+ "http://www.xbrl.org/2008/consistency-assertion.xsd"
						+ " is referenced in the DTS.");
			}
			return;
		}

		QName arcName = new QName("http://xbrl.org/2008/generic", "arc",
				"gen");
		try {

			// The generic arc runs from the assertion to the formula.
			XBRLRelationship.make(context.exlb, arcName, consistencyAssertion,
					formula, arcroleType, null, true);
		} catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {  
				context.tb.getLogger().log(Level.ERROR,
					"Exception during the creation of the relationship. Error is:"
						+ e.getMessage() + ". Cell: "
						+ context.instructionPoint.toString());
			}
			return;
		}

		FallbackValuesTable fallbackTable = null;
		// parts[4] is used as the map key untrimmed, so a space after the separator becomes part
		// of the name. An unknown name only warns, and the variables are created without
		// fallbacks.
		if (parts.length > 4 && parts[4] != null && context.tablesOfFallbackValues != null)  {
			fallbackTable = context.tablesOfFallbackValues.get(parts[4]);
			if (fallbackTable == null && LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
				context.tb.getLogger().log(
						Level.WARN,
						  context.instructionPoint + " " + this.instruction
						+ ": table of fallback values for name '"
						+ parts[4] + "' is not defined!");
			}
		}

		// adds the variables links
		expr.createVariables(formula, context, coveredDimensions? BooleanValue.TRUE: BooleanValue.FALSE, fallbackTable);
		
		// Labels and messages attach to the assertion, not to the formula.
		processLabels(context, consistencyAssertion, label, labelPoint, satisfied, unsatisfied);
	}

	/**
	 * Accepts whatever Double.parseDouble accepts after the locale decimal separator is swapped
	 * for a dot, so "1e3" and "2d" also count. The swap happens only when the separator appears
	 * after the first character: under a comma locale "0,5" becomes "0.5" and passes, ",5" is left
	 * unchanged and fails, and "0.5" passes unchanged.
	 */
	private boolean isNumber(String negativeNumber) {
		try {
			// Because this is a formula, dot should be always be considered
			// as the separator
			// However, if there is a comma, then this will be used
			char dot = DecimalFormatSymbols.getInstance().getDecimalSeparator();
			if (negativeNumber.indexOf(dot) > 0) {
				negativeNumber = negativeNumber.replace(dot, '.');
			}
			Double.parseDouble(negativeNumber);
		} catch (NumberFormatException nse) {
			return false;
		}
		return true;
	}

	/**
	 * Same conversion as isNumber but without the guard: a non-numeric string throws
	 * NumberFormatException, so callers test with isNumber first.
	 */
	private double getNumber(String absoluteRadius) {
		char dot = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		if (absoluteRadius.indexOf(dot) > 0) {
			absoluteRadius = absoluteRadius.replace(dot, '.');
		}
		return Double.parseDouble(absoluteRadius);
	}


	/**
	 * 
	 * @param parts
	 * @param context
	 * @param prefixes
	 * @param startPoint
	 * @param coveredDimensions
	 * @param label
	 */
	private void createValueAssetion(String[] parts, GenerationContext context,
			ExcelSheetPoint prefixes, ExcelSheetPoint startPoint,
			boolean coveredDimensions,
			String label,
			ExcelSheetPoint labelPoint,
			ExcelSheetPoint satisfied,
			ExcelSheetPoint unsatisfied) {
		// Builds a value assertion whose test attribute is the parsed expression; the concept part
		// of the rule is not read here. The covered-dimensions flag passed to the variables comes
		// from the rule code: false for v and true for s.
		TaxonomyBuilder.addToSchemaLocation(
				"http://xbrl.org/2008/assertion/value",
				"http://www.xbrl.org/2008/value-assertion.xsd", context);

		XBRLResource valueAssertion = new XBRLResource(context.exlb,
				XBRLValueAssertion.resourceName, false);

		// We need a value assertion ID
		if (parts[0] != null) {
			try {
				// A duplicate id abandons the rule before anything is attached to the link.
				valueAssertion.setId(parts[0].trim());
			} catch (XBRLInconsistentDTSException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb
							.getLogger()
							.log(
									Level.ERROR,
									context.instructionPoint + " "
											+ this.instruction
											+ ": Duplicate resource id "
											+ parts[0]);
				}
				return;
			}
		}
		valueAssertion.addAttribute(XBRLFormula.aspectModel, "dimensional");
		valueAssertion.addAttribute(XBRLFormula.implicitFiltering
				.getLocalPart(), BooleanValue.TRUE);
		// step: generate the test expression
		ExpressionParserResult expr = ExpressionParserResult.parse(parts[2],
				context, prefixes, startPoint);
		if (expr == null) {
			return;
		}
		if (parts[2] != null) {
			valueAssertion.addAttribute(new QName("test"), expr
					.getParsedExpression());
		}

		try {
			valueAssertion.setRawParentXBRL(context.exlb);
		} catch (XBRLDuplicateException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb
						.getLogger()
						.log(
								Level.ERROR,
								context.instructionPoint + " "
										+ this.instruction
										+ ": Duplicate resource id "
										+ parts[0]);
			}
			return;
		}
		// Process fallback values
		FallbackValuesTable fallbackTable = null;
		if (parts.length > 4 && parts[4] != null && context.tablesOfFallbackValues != null)  {
			fallbackTable = context.tablesOfFallbackValues.get(parts[4]);
			if (fallbackTable == null && LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
				context.tb.getLogger().log(
						Level.WARN,
						context.instructionPoint + " " + this.instruction
								+ ": table of fallback values for name '"
								+ parts[4] + "' is not defined!");
			}
		}
		// add the variables
		expr.createVariables(valueAssertion, context,  coveredDimensions? BooleanValue.TRUE: BooleanValue.FALSE, fallbackTable);
		processLabels(context, valueAssertion, label, labelPoint, satisfied, unsatisfied);

	}

	/**
	 * 
	 * @param parts
	 * @param context
	 * @param prefixes
	 * @param startPoint
	 * @param label
	 */
	private void createExistenceAssetion(String[] parts,
			GenerationContext context, 
			ExcelSheetPoint prefixes, 
			ExcelSheetPoint startPoint,
			String label,
			ExcelSheetPoint labelPoint,
			ExcelSheetPoint satisfied,
			ExcelSheetPoint unsatisfied) {

		// Builds an existence assertion for the concept in parts[1]. When parts[2] is non-null,
		// the expression supplies the test and its variables, which are always created with the
		// covered-dimensions flag false.
		TaxonomyBuilder.addToSchemaLocation(
				"http://xbrl.org/2008/assertion/existence",
				"http://www.xbrl.org/2008/existence-assertion.xsd", context);

		// concept of test variable;
		ConceptParserResult conceptResult = ConceptParserResult
				.parseConcept(parts[1], context, prefixes, startPoint);


		if (conceptResult.getConcept() == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " "
					+ this.instruction
					+ ": Cannot process concept name " + parts[1]
					+ " concept not found in the loaded or generated DTS!");
			}
			return;
		}

		// create the test variable
		XBRLResource existenceAssertion = new XBRLResource(context.exlb,
				XBRLExistenceAssertion.resourceName, false);

		// We need an existence assertion ID
		if (parts[0] != null) {
			try {
				existenceAssertion.setId(parts[0].trim());

			} catch (XBRLInconsistentDTSException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
					context.tb
						.getLogger()
						.log(Level.ERROR, context.instructionPoint + " "
							+ this.instruction + ": Duplicate resource id " + parts[0]);
				}
				return;
			}
		}
		existenceAssertion.addAttribute(XBRLFormula.aspectModel,
				"dimensional");
		existenceAssertion.addAttribute(
				XBRLFormula.implicitFiltering.getLocalPart(), BooleanValue.TRUE);

		// Process fallback values
		FallbackValuesTable fallbackTable = null;
		// Looked up before the expression is parsed, so the expression's variables and the concept
		// variable created at the end share the same fallback table.
		if (parts.length > 4 && parts[4] != null && context.tablesOfFallbackValues != null)  {
			fallbackTable = context.tablesOfFallbackValues.get(parts[4]);
			if (fallbackTable == null && LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
				context.tb.getLogger().log(
						Level.WARN,
						context.instructionPoint + " " + this.instruction
								+ ": table of fallback values for name '"
								+ parts[4] + "' is not defined!");
			}
		}

		if (parts[2] != null) {
			ExpressionParserResult expr = ExpressionParserResult.parse(parts[2],
					context, prefixes, startPoint);
			if (expr == null) {
				return;
			}
			existenceAssertion.addAttribute(
					new QName("test"), expr.getParsedExpression());
			// step: add variables to filter
			expr.createVariables(existenceAssertion, context, BooleanValue.FALSE, fallbackTable);
		}
		// Here the expression variables are created before the resource is attached, the reverse
		// of the value builder. A duplicate id at this point stops the rule before the concept
		// variable and labels are made.
		try {
			existenceAssertion.setRawParentXBRL(context.exlb);
		} catch (XBRLDuplicateException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb
						.getLogger()
						.log(
								Level.ERROR,
								context.instructionPoint + " "
										+ this.instruction
										+ ": Duplicate resource id "
										+ parts[0]);
			}
			return;
		}
		// create the output variable
		conceptResult.createVariable(
				new QName("acum_" + parts[0].trim()),
				existenceAssertion, context, BooleanValue.FALSE, fallbackTable);
		// Runs only after the concept's own variable has been added with the covered flag false;
		// its name is acum_ followed by the trimmed id, so id " E1" gives acum_E1.
		processLabels(context, existenceAssertion, label, labelPoint, satisfied, unsatisfied);
	}


	/**
	 * 
	 * @param context
	 * @param resource
	 */
	private void processLabels(GenerationContext context, 
			XBRLResource resource, 
			String label, 
			ExcelSheetPoint labelPoint,
			ExcelSheetPoint satisfied,
			ExcelSheetPoint unsastified)	{
		
		// Does nothing when there is no label text, even if message columns are set. Otherwise a
		// generic label from the label column is linked with the element-label arcrole, then the
		// satisfied and unsatisfied messages are each generated from their cell and linked with
		// their own arcrole. An early return, such as for a missing arcrole, also skips every
		// message after it.
		if (label != null) {
			if (labelPoint != null) {
				// The generic label is built from the label text and the current row of the label
				// column; a null result only skips the arc.
				XBRLResource l = GenLabel.generateGenericLabel(context, null, label, labelPoint, XMLFragment.generateId());
				XBRLArcroleType arcroleType = context.tb.getArcroleType(
						context, "http://xbrl.org/arcrole/2008/element-label");
				// A missing element-label arcrole returns before either message is considered.
				if (arcroleType == null) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) { 
						context.tb.getLogger().log(
							Level.WARN, 
							context.instructionPoint + " " + this.instruction + ": cannot obtain arcrole from the DTS "
								+ "http://xbrl.org/arcrole/2008/element-label");
					}
					return;
				}
				if (l != null) {
					try {
						XBRLRelationship.make(context.exlb,
								GenericLinkbase.standard_arc, resource, l, arcroleType, null, true);
					} catch (XBRLValidationException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {  
							context.tb.getLogger().log(Level.ERROR,
								"Exception during the creation of the relationship. Error is:"
									+ e.getMessage() + ". Cell: "
									+ context.instructionPoint.toString());
						}
						return;
					}
				}
			}
			if (satisfied != null) {
			    String content;
				try {
					// The text is read through getContentAsStringFromTextOrRef. If that read
					// throws a SheetPointException, the satisfied message is skipped and
					// processing moves on to the unsatisfied one.
					content = context.tb.getContentAsStringFromTextOrRef(satisfied, context);
			        String id = XMLFragment.generateId();
			        // attempts to load the message schema
					URI uriSchema = URI.create("http://www.xbrl.org/2010/generic-message.xsd");
					XBRLDocument schem;
					try {
						// Each of the two schema loads only logs a failure and does not stop the
						// message from being generated. The arcrole lookup below decides whether
						// the arc is made.
						schem = XBRLTaxonomy.LateLoadXBRLTaxonomy(context.dts, uriSchema, true, context.lb);
						schem.readInfoset();
					} catch (DTSDiscoveryException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {  
							context.tb.getLogger().log(
									Level.ERROR,
									"Can't dynamically load the schema http://www.xbrl.org/2010/generic-message.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction.");
						}
					} catch (XBRLValidationException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
							context.tb.getLogger().log(
									Level.ERROR,
									"Can't dynamically load the schema http://www.xbrl.org/2010/generic-message.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction.");
						}
					}
				    XBRLResource message = Message.generateMessage(context,
					    id, this.instruction, label,
					    "http://www.xbrl.org/2010/role/message",
					    Message.MessageContentType.Simple,
					    content, null);
					// attempts to load the message schema
					uriSchema = URI.create("http://www.xbrl.org/2010/validation-message.xsd");
					try {
						schem = XBRLTaxonomy.LateLoadXBRLTaxonomy(context.dts, uriSchema, true, context.lb);
						schem.readInfoset();
					} catch (DTSDiscoveryException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
							context.tb.getLogger().log(
									Level.ERROR,
									"Can't dynamically load the schema http://www.xbrl.org/2010/validation-message.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction.");
						}
					} catch (XBRLValidationException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
							context.tb.getLogger().log(
									Level.ERROR,
									"Can't dynamically load the schema http://www.xbrl.org/2010/validation-message.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction.");
						}
					}
				    // Generate relation between satisfied and resource
				    XBRLArcroleType arcroleType = context.tb.getArcroleType(
				    		context, "http://xbrl.org/arcrole/2010/assertion-satisfied-message");
					// A missing satisfied-message arcrole returns here, so the unsatisfied message
					// is not produced either.
					if (arcroleType == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) { 
							context.tb.getLogger().log(
								Level.WARN, 
								context.instructionPoint + " " + this.instruction + ": cannot obtain arcrole from the DTS "
									+ "http://xbrl.org/arcrole/2010/assertion-satisfied-message");
						}
						return;
					}
				    if (message != null) {
						try {
							XBRLRelationship.make(context.exlb,
									GenericLinkbase.standard_arc, resource, message, 
									arcroleType,
									null, true);
						} catch (XBRLValidationException e) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {  
								context.tb.getLogger().log(Level.ERROR,
									"Exception during the creation of the relationship. Error is:"
										+ e.getMessage() + ". Cell: "
										+ context.instructionPoint.toString());
							}
							return;
						}
				    }
				} catch (SheetPointException e) {
					// the content is missed; we cannot generate the message.
				}
			}
			if (unsastified != null) {
			    String content;
				try {
					content = context.tb.getContentAsStringFromTextOrRef(unsastified, context);
					// Here a null text ends processing, whereas the satisfied branch passes its
					// text straight to the message generator.
					if (content == null) {
						return;
					}
			        String id = XMLFragment.generateId();
			        // attempts to load the message schema
					URI uriSchema = URI.create("http://www.xbrl.org/2010/generic-message.xsd");
					XBRLDocument schem;
					try {
						schem = XBRLTaxonomy.LateLoadXBRLTaxonomy(context.dts, uriSchema, true, context.lb);
						schem.readInfoset();
					} catch (DTSDiscoveryException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {  
							context.tb.getLogger().log(
									Level.ERROR,
									"Can't dynamically load the schema http://www.xbrl.org/2010/generic-message.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction.");
						}
					} catch (XBRLValidationException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
							context.tb.getLogger().log(
									Level.ERROR,
									"Can't dynamically load the schema http://www.xbrl.org/2010/generic-message.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction.");
						}
					}
				    XBRLResource message = Message.generateMessage(context,
					    id, this.instruction, label,
					    "http://www.xbrl.org/2010/role/message",
					    Message.MessageContentType.Simple,
					    content, null);
					// attempts to load the message schema
					uriSchema = URI.create("http://www.xbrl.org/2010/validation-message.xsd");
					try {
						schem = XBRLTaxonomy.LateLoadXBRLTaxonomy(context.dts, uriSchema, true, context.lb);
						schem.readInfoset();
					} catch (DTSDiscoveryException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
							context.tb.getLogger().log(
									Level.ERROR,
									"Can't dynamically load the schema http://www.xbrl.org/2010/validation-message.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction.");
						}
					} catch (XBRLValidationException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) { 
							context.tb.getLogger().log(
									Level.ERROR,
									"Can't dynamically load the schema http://www.xbrl.org/2010/validation-message.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction.");
						}
					}
				    // Generate relation between unsatisfied and resource
				    XBRLArcroleType arcroleType = context.tb.getArcroleType(
				    		context, "http://xbrl.org/arcrole/2010/assertion-unsatisfied-message");
					if (arcroleType == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) { 
							context.tb.getLogger().log(
								Level.WARN, 
								context.instructionPoint + " " + this.instruction + ": cannot obtain arcrole from the DTS "
									+ "http://xbrl.org/arcrole/2010/assertion-unsatisfied-message");
						}
						return;
					}
				    if (message != null) {
						try {
							XBRLRelationship.make(context.exlb,
									GenericLinkbase.standard_arc, resource, message, 
									arcroleType,
									null, true);
						} catch (XBRLValidationException e) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {  
								context.tb.getLogger().log(Level.ERROR,
									"Exception during the creation of the relationship. Error is:"
										+ e.getMessage() + ". Cell: "
										+ context.instructionPoint.toString());
							}
							return;
						}
				    }
				} catch (SheetPointException e) {
					// the content is missed; we cannot generate the message.
					return;
				}
			}
		}
	}

	/**
	 * Extracts the comman separations according to the number format of the
	 * text used by the default locale. For instance, parameters separated by a
	 * comma will be not split when found inside parenthesis.
	 * 
	 * @param text
	 * @return
	 */
	static public String[] extractParameters(String text) {
		// Splits a rule's argument text on the separator chosen by getListSeparator. Example:
		// "E1;c;f(a;b);v" gives the four parts E1, c, f(a;b) and v.
		return extractParameters(text, getListSeparator(text));
	}

	/**
	 * Tokenizes on the delimiter, then rejoins consecutive tokens with the delimiter until the
	 * brackets balance. StringTokenizer drops empty tokens, so "a,,b" yields two parts, and spaces
	 * around parts are kept. With ",", "E1,c,sum(a,b),v" tokenizes to E1, c, sum(a, b), v and
	 * rejoins into four parts. If the brackets never balance, the last part absorbs all remaining
	 * tokens and ends with a trailing delimiter.
	 */
	static private String[] extractParameters(String str, String delim) {
		StringTokenizer st = new StringTokenizer(str, delim);
		String[] allTokens = new String[st.countTokens()];
		int count = 0;
		while (st.hasMoreTokens()) {
			allTokens[count] = st.nextToken();
			count++;
		}
		int index = 0;
		ArrayList<String> values = new ArrayList<String>();
		while (index < count) {
			StringBuilder sb = new StringBuilder();
			// Each pass appends a token and tests the whole part built so far. While it is
			// unbalanced, the delimiter is put back and the next token is appended, so index ends
			// one past the last token used.
			while (index < allTokens.length
					&& !isBalanced(sb.append(allTokens[index]).toString())) {
				index++;
				sb.append(delim);
			}
			values.add(sb.toString());
			index++;
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Indicates if the characters in the string sequence are balanced
	 * 
	 * @param str
	 * @return
	 */
	static private boolean isBalanced(final CharSequence str) {
		// Keeps one net counter per bracket kind over the whole text and reports balance only when
		// all three are zero. "sum(a" leaves the round counter at 1, so the next token must be
		// joined to it.
		int firstNormal = 0;
		int firstSquare = 0;
		int firstCurly = 0;
		final int strLength = str.length();
		for (int i = 0; i < strLength; i++) {
			if ('(' == str.charAt(i))
				firstNormal++;
			else if (')' == str.charAt(i))
				firstNormal--;
			else if ('[' == str.charAt(i))
				firstSquare++;
			else if (']' == str.charAt(i))
				firstSquare--;
			else if ('{' == str.charAt(i))
				firstCurly++;
			else if ('}' == str.charAt(i))
				firstCurly--;
		}
		return (firstNormal == 0 && firstSquare == 0 && firstCurly == 0);
	}

	/**
	 * Determines if the list separator is comma or semicolon
	 * 
	 * @param text
	 * @return
	 */
	static public String getListSeparator(String text) {
		// Tries both separators and keeps each one that yields the four or five parts a rule
		// needs. When both fit, comma is used unless the default locale's decimal separator is a
		// comma. When only comma fits, comma is used. Otherwise semicolon is returned even if it
		// fits nothing, so the caller's part count check reports the error.
		boolean canBeColon = extractParameters(text, ";").length >= 4
				&& extractParameters(text, ";").length <= 5;
		boolean canBeComma = extractParameters(text, ",").length >= 4
				&& extractParameters(text, ",").length <= 5;
		//
		if (canBeColon && canBeComma) {
			// the only possible chance is a conflict
			int charCol = 44; // comma
			// Example: in a locale that writes 0,5, a comma would also split decimal numbers, so
			// semicolon is chosen.
			if (DecimalFormatSymbols.getInstance().getDecimalSeparator() == charCol) {
				charCol = 59; // semicolon
			}
			return Character.valueOf((char) charCol).toString();
		} else if (canBeComma) {
			return ",";
		} else {
			return ";";
		}
	}


}
