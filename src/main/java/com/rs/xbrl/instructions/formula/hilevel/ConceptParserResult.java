/*
 * Turns a matrix notation of the form concept[aspect, aspect, ...] into a concept QName and a list
 * of aspect or filter objects, then writes those as formula filters for a fact variable.
 * parseConcept resolves the concept, either from a row number looked up in a sheet's numbers
 * column or from a prefix:localpart name, and only then parses each aspect, because several aspect
 * kinds read that concept. Each aspect text is classified as a dimension, unit, dimension-defaults
 * ("totals"), relative period, explicit date or, failing those, an XPath filter string kept on the
 * object. When the variable is created, every aspect's filter fragment is reused from or added to
 * the generation context's linkbase and joined to the variable by a variable-filter arc.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.XBRL;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.DTSBase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLVariableFact;
import com.ihr.xbrl.om.instance.XBRLPeriod;
import com.ihr.xbrl.om.instance.XBRLUnit;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.ihr.xbrl.om.xdt.XDTDimension;
import com.ihr.xbrl.om.xdt.XDTDimensionUse;
import com.ihr.xbrl.om.xdt.XDTHypercubeUse;
import com.ihr.xbrl.om.xdt.XDTPrimaryItem;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.GeneralIterable;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

/**
 * One parsed matrix concept reference, used both as a parse result and as the variable definition
 * that emits a fact variable with its filters.
 */
public class ConceptParserResult extends VariableDefinitionImpl {

	/**
	 * Null when the concept text could not be resolved; callers test getConcept() for that case.
	 */
	private QName concept = null;
	/**
	 * Assigned only by setVarName, so it stays null until that call.
	 */
	private QName varName = null;
	/**
	 * Null when the concept failed to resolve; otherwise the first entry is always the
	 * concept-name aspect.
	 */
	private ArrayList<AspectOrFilter> aspects = null;
	/**
	 * Holds the text of the last aspect that matched no other kind; a later such aspect replaces
	 * an earlier one.
	 */
	private String xPathFilter = null;

	/**
	 * Never returns null; on failure the returned object has a null concept and null aspects.
	 * Example: "p:Sales[t]" resolves p:Sales first, then parses "t" as a period aspect.
	 */
	public static ConceptParserResult parseConcept(String str,
			GenerationContext gc, ExcelSheetPoint matrixPoint,
			ExcelSheetPoint numberColumnPoint) {

		final ConceptParserResult res = new ConceptParserResult();

		String conceptString = getConceptName(str);
		// The concept must be set before processAspects runs, because the concept-name aspect, the
		// totals branch and the period-type lookups all read it through this object.
		res.concept = res.getConceptFromNumberOrPrefixName(conceptString, gc,
				matrixPoint, numberColumnPoint);
		if (res.concept == null)
			return res;

		String aspectsString = getAspects(str);

		res.aspects = res.processAspects(aspectsString, gc, matrixPoint,
				numberColumnPoint);
		return res;
	}

	/**
	 * Collects the concept-name aspect followed by every aspect parseAspect yields; a null result,
	 * meaning an error was logged or the text became the XPath filter, adds nothing.
	 */
	private ArrayList<AspectOrFilter> processAspects(String matrixAspects,
			GenerationContext gc, ExcelSheetPoint matrixPoint,
			ExcelSheetPoint numberColumnPoint) {
		final ArrayList<AspectOrFilter> asp = new ArrayList<AspectOrFilter>();

		// add the concept of the aspect
		asp.add(new ConceptNameAspectOrFilter(getConcept()));
		String[] aspects = FormulaLink.extractParameters(matrixAspects);

		for (String aspect : aspects) {
			AspectOrFilter[] filters = parseAspect(aspect.trim(), gc,
					matrixPoint, numberColumnPoint);
			if (filters == null)
				continue;
			for (AspectOrFilter f : filters)
				asp.add(f);
		}
		return asp;
	}

	/**
	 * Returns the aspects for one aspect text, or null after logging an error or after storing the
	 * text as the XPath filter. The kind flags are tested in a fixed order, so an earlier match
	 * suppresses later ones.
	 */
	private AspectOrFilter[] parseAspect(final String aspectStr,
			GenerationContext gc, ExcelSheetPoint matrixPoint,
			ExcelSheetPoint numberColumnPoint) {
		boolean isAchor = false;
		boolean isDimension = false;
		boolean isDimensionTotals = false;
		boolean isPeriod = false;
		boolean isUnit = false;

		// remove spaces
		String ts = aspectStr.replaceAll("\\s", "");

		if (ts.toLowerCase().startsWith("t="))
			isAchor = true;
		if (ts.toLowerCase().startsWith("u:"))
			isUnit = true;
		// Any '=' marks a dimension unless the text starts with "t=" or "u:", e.g. "p:Dim =
		// p:Mem".
		int eqPos = aspectStr.indexOf('=');
		if (isAchor == false && isUnit == false && eqPos >= 0)
			isDimension = true;
		
		if (ts.equalsIgnoreCase("totals"))
			isDimensionTotals = true;		
		
		// The period flag is raised by a 't' anywhere, e.g. "x gt 5", but only the exact texts "t"
		// and "t-1" produce a period aspect; anything else falls through to the XPath filter.
		int tPos = aspectStr.toLowerCase().indexOf('t');
		if (isAchor == false && isDimension == false
				&& isDimensionTotals == false && isUnit == false && tPos >= 0)
			isPeriod = true;

		if (isDimension) {
			int equalsPos = aspectStr.indexOf('=');

			// The left side goes through the full parseConcept, so a dimension may also be written
			// as a row number.
			ConceptParserResult dimensionResult = parseConcept(aspectStr
					.substring(0, equalsPos).trim(), gc, matrixPoint,
					numberColumnPoint);

			if (dimensionResult.getConcept() == null) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb
							.getLogger()
							.log(
									Level.ERROR,
									"Cannot recognize the dimension from aspect or filter string "
											+ aspectStr.substring(0, equalsPos)
													.trim());
				return null;
			}
			
			
			// Example: "p:Dim=child(p:Mem)" drops the six characters of "child(" and the last
			// character, leaving "p:Mem"; the text is assumed to end with the closing parenthesis.
			if (aspectStr.substring(equalsPos + 1).trim().toLowerCase()
					.startsWith("child(")) {
				String content = aspectStr.substring(equalsPos + 1).trim();
				content = content.substring(6, content.length() - 1);
				String[] members = FormulaLink.extractParameters(content);
				if (members.length == 0) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
						gc.tb.getLogger().log(Level.ERROR,
								"Cannot find concept in aspect part " + content);
					return null;
				}

				ConceptParserResult memberResult = parseConcept(members[0]
						.trim(), gc, matrixPoint, numberColumnPoint);
				
				if (memberResult.getConcept() == null) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
						gc.tb
								.getLogger()
								.log(
										Level.ERROR,
										"Cannot recognize member from aspect or filter string "
												+ members[0].trim());
					return null;
				}

				// An optional second parameter is handed on unchanged as the last argument,
				// otherwise null.
				return new AspectOrFilter[] { new ChildAspectOrFilter(
						aspectStr, dimensionResult, memberResult,
						(members.length > 1) ? members[1] : null) };
			}
			
			if (aspectStr.substring(equalsPos + 1).trim().toLowerCase()
					.startsWith("child-or-self(")) {
				String content = aspectStr.substring(equalsPos + 1).trim();
				// Fourteen is the length of "child-or-self(".
				content = content.substring(14, content.length() - 1);
				String[] members = FormulaLink.extractParameters(content);
				if (members.length == 0) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
						gc.tb.getLogger().log(Level.ERROR,
								"Cannot find concept in aspect part " + content);
					return null;
				}

				ConceptParserResult memberResult = parseConcept(members[0]
						.trim(), gc, matrixPoint, numberColumnPoint);
				
				if (memberResult.getConcept() == null) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
						gc.tb
								.getLogger()
								.log(
										Level.ERROR,
										"Cannot recognize member from aspect or filter string "
												+ members[0].trim());
					return null;
				}

				return new AspectOrFilter[] { new ChildOrSelfAspectOrFilter(
						aspectStr, dimensionResult, memberResult,
						(members.length > 1) ? members[1] : null) };
			}

			
			if (aspectStr.substring(equalsPos + 1).trim().toLowerCase()
					.startsWith("descendant(") ) {
				String content = aspectStr.substring(equalsPos + 1).trim();
				// Eleven is the length of "descendant(".
				content = content.substring(11, content.length() - 1);
				String[] members = FormulaLink.extractParameters(content);
				if (members.length == 0) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
						gc.tb.getLogger().log(Level.ERROR,
								"Cannot find concept in aspect part " + content);
					return null;
				}

				ConceptParserResult memberResult = parseConcept(members[0]
						.trim(), gc, matrixPoint, numberColumnPoint);
				
				if (memberResult.getConcept() == null) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
						gc.tb
								.getLogger()
								.log(
										Level.ERROR,
										"Cannot recognize member from aspect or filter string "
												+ members[0].trim());
					return null;
				}

				return new AspectOrFilter[] { new DescendantAspectOrFilter(
						aspectStr, dimensionResult, memberResult,
						(members.length > 1) ? members[1] : null) };
			}
			
			if (aspectStr.substring(equalsPos + 1).trim().toLowerCase()
					.startsWith("descendant-or-self(")) {
				String content = aspectStr.substring(equalsPos + 1).trim();
				// Nineteen is the length of "descendant-or-self(".
				content = content.substring(19, content.length() - 1);
				String[] members = FormulaLink.extractParameters(content);
				if (members.length == 0) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
						gc.tb.getLogger().log(Level.ERROR,
								"Cannot find concept in aspect part " + content);
					return null;
				}

				ConceptParserResult memberResult = parseConcept(members[0]
						.trim(), gc, matrixPoint, numberColumnPoint);
				
				if (memberResult.getConcept() == null) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
						gc.tb
								.getLogger()
								.log(
										Level.ERROR,
										"Cannot recognize member from aspect or filter string "
												+ members[0].trim());
					return null;
				}

				return new AspectOrFilter[] { new DescendantOrSelfAspectOrFilter(
						aspectStr, dimensionResult, memberResult,
						(members.length > 1) ? members[1] : null) };
			}			

			// No axis keyword, so the right side is taken as an explicit member.
			String content = aspectStr.substring(equalsPos + 1).trim();
			String[] members = FormulaLink.extractParameters(content);
			if (members.length == 0) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb.getLogger().log(Level.ERROR,
							"Cannot find concept in aspect part " + content);
				return null;
			}

			ConceptParserResult memberResult = parseConcept(members[0].trim(),
					gc, matrixPoint, numberColumnPoint);
			if (memberResult.getConcept() == null) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb.getLogger().log(Level.ERROR,
							"Cannot recognize member from aspect or filter string "
									+ members[0].trim());
				return null;
			}

			return new AspectOrFilter[] { new PureDimensionAndMemberAspectOrFilter(
					aspectStr, dimensionResult, memberResult,
					(members.length > 1) ? members[1] : null) };
		}

		if (isUnit) {
			// Cut from the whitespace-free text, so "u: EUR" yields "EUR".
			String unitString = ts.substring(2);

			if ("pure".equalsIgnoreCase(unitString)
					|| "%".equals(unitString)) {
                return new AspectOrFilter[] { new UnitAspectOrFilter(
						XBRLUnit.PURE) };
			}
			if ("shares".equalsIgnoreCase(unitString)) {
                return new AspectOrFilter[] { new UnitAspectOrFilter(
						XBRLUnit.SHARES) };
			}
			// Codes are matched in upper case, so "u:eur" becomes the QName EUR in the ISO 4217
			// namespace with prefix iso4217.
			if (XBRL.iso4217_codes.contains(unitString.toUpperCase())) {
                return new AspectOrFilter[] { new UnitAspectOrFilter(
						new QName("http://www.xbrl.org/2003/iso4217",
								unitString.toUpperCase(), "iso4217")) };
			}

			int pos = unitString.indexOf(":");
			if (pos < 0) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
					gc.tb
							.getLogger()
							.log(
									Level.ERROR,
									"Cannot recognize unit from '"
											+ unitString
											+ "' use 'pure', 'shares', iso4217 code or a 'prefix:localpart' syntax");
				}
				return null;
			}

			String prefix = unitString.substring(0, pos);
			String localpart = unitString.substring(pos + 1);

			// Units outside the shortcuts need a prefix declared in the context's global
			// namespaces.
			String nsuri = gc.globalNamespaces.getNamespaceURI(prefix);
			return new AspectOrFilter[] { new UnitAspectOrFilter(new QName(
					nsuri, localpart, prefix)) };
		}

		if (isDimensionTotals) {
			
			try {
				// Uses this object's concept, the one the aspects belong to, as the primary item
				// whose hypercubes are walked.
				XDTPrimaryItem primaryItem = XDTProcessor.create(gc.dts).getPrimaryItem(this.concept);

				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.INFO))
					gc.tb
							.getLogger()
							.log(
									Level.INFO,
									"Processing dimensions with defaults for concept: " +
									XMLTools.qnameToString(this.concept));
				
				// Remembers dimensions already seen, so a dimension shared by several hypercubes
				// or bases adds only one aspect.
				HashSet dimColl = new HashSet();
				ArrayList<AspectOrFilter> dimensions = new ArrayList<AspectOrFilter>();
				
				for (DTSBase base : (Iterable<DTSBase>) (Iterable) GeneralIterable.asIterator(primaryItem.getBases())) {
					for (XDTHypercubeUse hcUse : (Iterable<XDTHypercubeUse>) (Iterable) GeneralIterable.asIterator(primaryItem.getHypercubes(base))) {
						for (XDTDimensionUse dimUse : (Iterable<XDTDimensionUse>) (Iterable) GeneralIterable.asIterator(hcUse.getDimensions())) {
							XDTDimension xbrlDim = dimUse.getDimension();
							if (dimColl.contains(xbrlDim) == false) {
								dimColl.add(xbrlDim);
								QName defaultDim = xbrlDim.getDefault();
								// Only dimensions with a default member contribute; each becomes a
								// plain dimension=default aspect.
								if (defaultDim != null) {
									ConceptParserResult dimResult = new ConceptParserResult();
									dimResult.concept = xbrlDim.getItem().getQName();
								
									ConceptParserResult memberResult = new ConceptParserResult();
									memberResult.concept = defaultDim;
									
									dimensions.add(new PureDimensionAndMemberAspectOrFilter(
											aspectStr, dimResult, memberResult,
											null));									

									if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.INFO))
										gc.tb
												.getLogger()
												.log(
														Level.INFO,
														"Added dimension " +
														XMLTools.qnameToString(dimResult.getConcept()) +
														" for default value " +
														XMLTools.qnameToString(memberResult.getConcept()));
								}
							}
						}
					}
				}			

				// May be an empty array when no dimension has a default, in which case
				// processAspects adds nothing.
				return (AspectOrFilter[]) dimensions.toArray(new AspectOrFilter[dimensions.size()]);
			}
			catch (LicenseVerificationException lve) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
					gc.tb.getLogger()
							.log(Level.ERROR, "Cannot create Dimensions processor "  + lve.getMessage());
				}
				return null;
			}
			catch (XBRLValidationException xbrlve) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
					gc.tb.getLogger()
							.log(Level.ERROR, "Cannot create Dimensions processor "  + xbrlve.getMessage());
				}
				return null;			
			}
		}
		
		if (isPeriod) {
			// check if @t-1 or @t
			if (ts.equals("t-1")) {
								
				// Null means the concept is not an item; the error was already logged by
				// getConceptPeriodType.
				XBRLItem.PeriodType pt = getConceptPeriodType(gc);
				if (pt == null)
					return null;
				if (pt != XBRLItem.PeriodType.INSTANT){
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
						gc.tb.getLogger()
								.log(Level.ERROR, "The time aspect t-1 can only be used on instant concepts!"  );
					}
					return null;
					
				}
				
				// "t-1" is accepted only for instant concepts.
				return new AspectOrFilter[] { new PeriodAspectOrFilterInInstantMatchesBOP(
						aspectStr) };

			} else if (ts.equals("t")) {
				XBRLItem.PeriodType pt = getConceptPeriodType(gc);
				if (pt == null)
					return null;					
				// Bare "t" picks the instant or duration form from the concept's period type.
				if (pt == XBRLItem.PeriodType.INSTANT)
					return new AspectOrFilter[] { new PeriodAspectOrFilterInInstantMatchesEOP(
							aspectStr) };
				else
					// its a duration with period matching base item
					return new AspectOrFilter[] { new PeriodAspectOrFilterInDurationIsBase(
							aspectStr) };

			}
		}

		// if @t=[startDate]:[endDate] for duration and @t=endDate for instant
		// data type
		eqPos = -1;
		// Only "t=" texts can reach here with an '=', since every other text containing '='
		// returned from the dimension branch.
		if ((eqPos = ts.indexOf('=')) > 0) {
			XBRLItem.PeriodType pt = getConceptPeriodType(gc);

			String rval = ts.substring(eqPos + 1);
			if (pt == XBRLItem.PeriodType.DURATION) {
				// parse for startDate and endDate
				int colonPos = rval.indexOf(':');
				// A YYYY-MM-DD start date puts the colon at index 10, so any smaller index,
				// including -1 for no colon, is rejected. Example: rval "2020-01-01:2020-12-31"
				// has its colon at 10.
				if (colonPos < 10) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
						gc.tb
								.getLogger()
								.log(
										Level.ERROR,
										"Concept period type is duration, provided date is not a proper start-date:end-date make sure there is a colon character between the two dates ");
					}
					return null;
				}

				String startDateStr = rval.substring(0, colonPos);
				String endDateStr = rval.substring(colonPos + 1);

				GregorianCalendar startDate = XBRLPeriod.iso8601(startDateStr,
						false);
				// Counts the dates that parse; each invalid date is dropped with a warning rather
				// than failing the aspect.
				int n = 2;

				if (startDate == null) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) {
						gc.tb
								.getLogger()
								.log(
										Level.WARN,
										"Date '"
												+ startDateStr
												+ "' has invalid format. The format is YYYY-MM-DD. No start-date filter will be defined");
					}
					n--;
				}

				GregorianCalendar endDate = XBRLPeriod.iso8601(endDateStr,
						false);
				if (endDate == null) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) {
						gc.tb
								.getLogger()
								.log(
										Level.WARN,
										"Date '"
												+ endDateStr
												+ "' has invalid format. The format is YYYY-MM-DD. No end-date filter will be defined");
					}
					n--;
				}

				// Sized to the valid dates, so two bad dates give an empty array.
				AspectOrFilter[] dur = new AspectOrFilter[n];
				int i = 0;

				if (startDate != null)
					dur[i++] = new PeriodAspectOrFilterPeriodStart(startDate);
				if (endDate != null)
					dur[i++] = new PeriodAspectOrFilterPeriodEnd(endDate);

				return dur;
			} else {
				// check for no colon
				if (rval.indexOf(':') > 0) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
						gc.tb
								.getLogger()
								.log(
										Level.ERROR,
										"Concept period type is instant, provided date is not a proper instant-date make sure there is only one date and there is no two dates separated with a colon ");
					}
					return null;
				}

				String instantDateStr = rval.trim();
				GregorianCalendar instantDate = XBRLPeriod.iso8601(
						instantDateStr, false);
				if (instantDate == null) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
						gc.tb.getLogger().log(
								Level.ERROR,
								"Date '" + instantDateStr
										+ "' has invalid format. The format is YYYY-MM-DD.");
					}
					return null;
				}

				return new AspectOrFilter[] { new PeriodAspectOrFilterPeriodInstant(
						instantDate) };
			}

		}

		// else is a filter
		xPathFilter = aspectStr;
		return null;
	}
	
	
	/**
	 * Wraps the stored filter in brackets for appending to a path, or returns an empty string when
	 * there is none.
	 */
	public String getXPathFilter() {
		if (xPathFilter == null)
			return "";
		else 
		return "[" + xPathFilter + "]";
	}

	/**
	 * Returns null with a logged error when the concept is missing or not an item, since
	 * instanceof is false for null as well.
	 */
	private XBRLItem.PeriodType getConceptPeriodType(GenerationContext gc) {
		XMLElementDefinition elem = gc.dts.getConcept(getConcept());

		if (elem instanceof XBRLItem == false) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) {
				gc.tb.getLogger().log(Level.ERROR,
						"Concept contains no time aspect '" + elem + "'");
			}
			return null;

		}
		XBRLItem item = (XBRLItem) elem;
		return item.getPeriodType();
	}

	/**
	 * Returns the text between the first '[' and the last character, assuming it is ']'. Example:
	 * "p:Sales[t, u:EUR]" gives "t, u:EUR".
	 */
	private static String getAspects(final String matrixConcept) {
		String trimmed = matrixConcept.trim();

		int startPos = trimmed.indexOf('[');
		if (startPos >= 0) {
			return trimmed.substring(startPos + 1, trimmed.length() - 1).trim();
		} else {
			return "";
		}
	}

	/**
	 * Returns the text before the first '[', or the whole trimmed text when there is none.
	 */
	private static String getConceptName(final String matrixConcept) {

		String trimmed = matrixConcept.trim();

		int startPos = trimmed.indexOf('[');
		if (startPos >= 0) {
			return trimmed.substring(0, startPos).trim();
		} else {
			return trimmed;
		}
	}

	/**
	 * A leading digit selects the row-number lookup; anything else must be prefix:localpart.
	 */
	private QName getConceptFromNumberOrPrefixName(final String conceptName,
			GenerationContext gc, ExcelSheetPoint matrixPoint,
			ExcelSheetPoint numberColumnPoint) {

		if (conceptName == null || conceptName.length() == 0)
			return null;

		if (Character.isDigit(conceptName.charAt(0))) {
			// its a number replace it
			return getConceptFromNumber(conceptName, gc, matrixPoint, numberColumnPoint);
						
		} else {
			// prefix name
			return getConceptFromString(conceptName, gc);
		}

	}
	
	public QName getConcept() {
		return concept;
	}
	
	/**
	 * Picks the first unused name among the local part, then local part with "2", "3" and so on,
	 * and records it in usedVars. Example: if Sales and Sales2 are taken, Sales3 is chosen. The
	 * concept must be non-null.
	 */
	void setVarName(HashSet<QName> usedVars) {
		String suffix = "";
		int i = 1;
		while (true) {
			QName q = new QName(getConcept().getNamespaceURI(), getConcept().getLocalPart() + suffix, getConcept().getPrefix());
			if (usedVars.contains(q) == false) {
				this.varName = q;
				usedVars.add(q);
				return;
			}
			suffix = Integer.toString(++i);
		}	
	}
	
	@Override
	public QName getVarName() {
		return varName;
	}

	/**
	 * Walks the numbers column downward from numberColumnPoint until the sheet's last row or an
	 * "END" cell, moving the matrix point one row in step, and returns the concept read at the
	 * matrix point on the row whose number matches.
	 */
	private QName getConceptFromNumber(final String conceptName,
			GenerationContext gc, ExcelSheetPoint matrixPoint,
			ExcelSheetPoint numberColumnPoint) {
		if (numberColumnPoint == null || matrixPoint == null)
			return null;
		
		// The loop steps these clones, not the points passed in.
		ExcelSheetPoint ncp = numberColumnPoint.clone();
		ExcelSheetPoint mp = matrixPoint.clone();

		try {
			double conceptNumber = Double.parseDouble(conceptName);

			try {
				while (ncp.getRow() <= ncp.getSheet().getSheet().getLastRowNum()) {
					String row = ncp.getContentAsString().trim();
					if ("END".equalsIgnoreCase(row))
						break;
					
					try {
						double numberInMatrix = Double.parseDouble(row);
						// Compares numerically, so a reference "3" matches a cell "3.0".
						if (numberInMatrix == conceptNumber) {
							// found the value in the cell number expand the
							// matrix starting from the specified matrixPoint
							return gc.tb.getQNameAtPoint(gc, mp, true);
						}
					} catch (NumberFormatException nfe) {
						// A non-numeric cell is logged and skipped; the search continues on the
						// next row.
						if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN))
							gc.tb
									.getLogger()
									.log(
											Level.WARN,
											gc.instructionPoint + " value '"
													+ row
													+ "' cannot be converted to a number!");
					}
					ncp.down();
					mp.down();
				}
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb.getLogger().log(
							Level.ERROR,
							gc.instructionPoint + " value '" + conceptName
									+ "' number not found in the numbers column!");
				return null;				
			} catch (SheetPointAccessException spae) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb.getLogger().log(
							Level.ERROR,
							gc.instructionPoint + " Cannot read value at:" + spae.getSheetPoint().toString()+ " Error message is: " + spae.getMessage() + ": missing end?" );
				return null;				
			}
		} catch (NumberFormatException nfe) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
				gc.tb.getLogger().log(
						Level.ERROR,
						gc.instructionPoint + " value '" + conceptName
								+ "' cannot be converted to a number!");
			return null;
		}
	}

	/**
	 * Splits at the first colon and resolves the pair against the DTS; a name with no colon is
	 * rejected.
	 */
	private QName getConceptFromString(final String conceptName,
			GenerationContext gc) {
		int pos = conceptName.indexOf(':');
		if (pos < 0) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
				gc.tb.getLogger().log(
						Level.ERROR,
						gc.instructionPoint + " Cannot process concept name "
								+ conceptName + " prefix not found!");
			return null;
		}
		String prefix = conceptName.substring(0, pos);
		String localPart = conceptName.substring(pos + 1);

		return gc.tb.getQNameConcept(gc.dts, prefix, localPart);
	}

	@Override
	public List<AspectOrFilter> getAspects() {
		return aspects;
	}
	
	/**
	 * Builds one variable-filter arc per aspect from the variable to its filter, reusing an
	 * identical filter already in the linkbase. Nothing is written if the variable-filter arcrole
	 * type is absent from the DTS.
	 */
	private void generateFiltersAndLinkToVariable(GenerationContext gc, XBRLResource var) {
		QName variableFilterArc = new QName("http://xbrl.org/2008/variable", "variableFilterArc", "variable");
		XBRLAttribute[] attrs = new XBRLAttribute[2];
		
		String arcroleURI = "http://xbrl.org/arcrole/2008/variable-filter";
		String arcroleLoc = "http://www.xbrl.org/2008/variable.xsd";
		
		XBRLArcroleType arcroleType = null;
		try {
			// An empty lookup result throws here, and the catch turns that into the
			// missing-arcrole error below; otherwise the first arcrole type found is used.
			arcroleType = (XBRLArcroleType) gc.dts.getArcroleType(arcroleURI).get(0);
		}
		catch(IndexOutOfBoundsException ioobe) {
			arcroleType = null;
		}
		
		if (arcroleType == null) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
				gc.tb.getLogger().log(
						Level.ERROR,
						gc.instructionPoint + " Cannot find arcrole Type " + arcroleURI + " in the DTS. " +
								"Please, make sure a reference to the the schema " + arcroleLoc + " is referenced in the DTS.");
			return;
		}
		
		// The same complement=false, cover=true attribute pair is passed for every arc made in the
		// loop.
		attrs[0] = new XBRLAttribute(
					new QName("complement"),
					BooleanValue.FALSE);
		attrs[1] = new XBRLAttribute(
					new QName("cover"),
					BooleanValue.TRUE);		
			
		for (AspectOrFilter aof : getAspects()) {
			XBRLResource filterFragment = aof.getFilterFragment(gc);
			
			if (filterFragment == null) {
					// These two period kinds yield no filter without an error being logged; for
					// every other kind, a missing filter is logged as an error and the aspect is
					// skipped.
					if (!(aof instanceof PeriodAspectOrFilterInDurationIsBase) && !(aof instanceof PeriodAspectOrFilterInInstantMatchesEOP))
						if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
							gc.tb.getLogger().log(
									Level.ERROR,
									gc.instructionPoint + " A filter cannot be created for aspect " + aof + ".");
					continue;
			}	
			
			{
				// A linkbase resource counts as the same filter only when its element name, its
				// full attribute set and its child elements all match.
				boolean exists = false;
				// reuse an existing filter with the same semantic
				// e.g. two dimension filters over the same dimension concept
				List check = new LinkedList();
				for (Iterator<XBRLAttribute> attrsIt = filterFragment.getAttributes(); attrsIt.hasNext(); ) {
					check.add(attrsIt.next());
				}				
				
				for (XBRLResource r : (Iterable<XBRLResource>) (Iterable) GeneralIterable.asIterator(gc.exlb.getResources())) {
					if (filterFragment.getNodeName().equals(r.getNodeName()) == false) // not the same type -  different filter
						continue;
					HashMap<QName, XBRLAttribute> attrs1 = new HashMap<QName, XBRLAttribute>();
					for (Iterator<XBRLAttribute> attrIt = r.getAttributes(); attrIt.hasNext();) {
						XBRLAttribute attr = attrIt.next();
						attrs1.put(attr.getNodeName(), attr);
					}
					
					// Attribute counts must match first, then each attribute of the new fragment
					// must have an equal attribute of the same name.
					exists = (check.size() == attrs1.size());
					if (exists) {
						for (Iterator<XBRLAttribute> chkAttrIt = check.iterator(); chkAttrIt.hasNext();) {
							XBRLAttribute chkAttr = chkAttrIt.next();
							XBRLAttribute r1Attr = attrs1.get(chkAttr.getNodeName());
							if (r1Attr == null) {
								exists = false;
								break;
							}
							exists = chkAttr.equals(r1Attr);
							if (!exists)
								break;
						}
					}
					if (!exists)
						continue;

					// attributes are the same check children
					Iterator<XMLFragment> chrFragmentIt = filterFragment.getElements();
					Iterator<XMLFragment> chrResourceIt = r.getElements();
					
					while (chrFragmentIt.hasNext() && chrResourceIt.hasNext() && exists) {
						XMLFragment chrFragment = chrFragmentIt.next();
						XMLFragment chrResource = chrResourceIt.next();
						exists = chrFragment.s_equal2(chrResource);
					}

					//if not the same children 
					if (chrFragmentIt.hasNext() || chrResourceIt.hasNext() || !exists)
						continue;
					
					// filters are the same
					filterFragment = r;
					break;	
				}				
			}
			
			// set the parent
			filterFragment.setRawParentXBRL(gc.exlb);
			
			try {

			XBRLRelationship.make(gc.exlb, variableFilterArc, var, filterFragment, arcroleType, attrs, true);
			
			}
			catch(XBRLValidationException xve) {
				// A validation failure is logged and the loop carries on with the next aspect.
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR))
					gc.tb.getLogger().log(
							Level.ERROR,
							gc.instructionPoint + " Validation error while creating the relationship. The error is " + xve.getMessage());
			}
		}				
			
	}
	
	/**
	 * Filters are added only when the superclass actually created the variable.
	 */
	@Override
	public XBRLResource createVariable(QName varName, XBRLResource parent, GenerationContext gc, 
			BooleanValue bindAsSequence, FallbackValuesTable fbt) {
		
		XBRLResource var = super.createVariable(varName, parent, gc, bindAsSequence, fbt);
		
		if (var != null)
			generateFiltersAndLinkToVariable(gc, var);
		return var;
	
	}
	
	@Override
	protected QName getResourceName() {
		return XBRLVariableFact.resourceName;		
	}
	
	/**
	 * Adds bindAsSequence, plus a fallback value when the table holds one for this concept, and
	 * parents the variable to the linkbase.
	 */
	@Override
	protected void addSpecificAttributes(XBRLResource var, GenerationContext gc, BooleanValue bindAsSequence, FallbackValuesTable fbt ) {
		var.addAttribute(XBRLVariableFact.bindAsSequence.getLocalPart(), bindAsSequence);
		
		if (fbt != null) {
			String fb = fbt.get(getConcept());
			if (fb != null) 
				var.addAttribute(XBRLVariableFact.fallbackValue, fb);
		}
		var.setRawParentXBRL(gc.exlb);		
	}	
}
