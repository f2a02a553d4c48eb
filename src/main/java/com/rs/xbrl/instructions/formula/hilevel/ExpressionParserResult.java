/*
 * Rewrites a formula expression so that each $-reference names a formula variable, and collects
 * those variables so they can be created later. parse scans the '$' signs from left to right.
 * Digit-only references (with an optional [...] suffix) and prefixed names that resolve to a
 * concept become concept variables. Other names are looked up among the general variables and then
 * among the parameters, and names bound by a preceding for or let stay as local range variables.
 * After a successful parse, postProcessPeriodAspects links each variable's period filter to one
 * time-base variable; parse returns null on any unresolved reference, so the getters and
 * createVariables are meaningful only on a non-null result.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.namespace.QName;

import net.sf.saxon.om.NameChecker;
import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public class ExpressionParserResult {

	/**
	 * Variables referenced by the expression, in order of first appearance. A table variable or
	 * parameter is added only once, while each concept reference adds its own parse result.
	 */
	private ArrayList<VariableDefinition> varNames = new ArrayList<VariableDefinition>();
	/**
	 * Set only at the very end of a successful parse.
	 */
	private String parsedExpression = null;

	/**
	 * Returns null, after logging an error, when a '[' has no ']', a prefix or local name is not a
	 * valid NCName, or a name matches no concept, variable, parameter or for/let binding. Example:
	 * "for $x in $y return $x" keeps the first $x as a binding, resolves $y through the tables,
	 * and keeps the last $x as a local parameter if no table variable named x exists.
	 */
	public static ExpressionParserResult parse(String expression, GenerationContext context,
			ExcelSheetPoint antecedent, ExcelSheetPoint consequent) {
		ExpressionParserResult result = new ExpressionParserResult();
		// Shared by every concept result of this parse through setVarName, so all concept
		// variables of one expression see the same set.
		HashSet<QName> hashSet = new HashSet<QName>();
		// Names bound by for/let earlier in the expression. Scope is not tracked, so a name counts
		// as local for the rest of the text.
		HashSet<String> localParameters = new HashSet<String>();

		// adv is the index of the first character not yet copied into sb, and pIn is the scan
		// position.
		int adv = 0;
		int pIn = 0;
		StringBuilder sb = new StringBuilder();

		while ((pIn = expression.indexOf('$', pIn)) >= 0) {
			sb.append(expression.substring(adv, pIn));
			boolean forLet = false;
			boolean isLocalParam = false;

			// Whitespace is collapsed so that "for\n   $x" is also seen as a binding; sb holds the
			// whole rewritten prefix, so only its end is compared.
			String trim = sb.toString().trim().replaceAll("\\s+", " ");
			if (trim.endsWith(" for") || trim.endsWith(" let")||trim.equals("for")||trim.equals("let"))
				forLet = true;

			int len = expression.length();
			char c;
			// Skips the '$' itself.
			pIn++;
			// Stays true when every name character is a digit, and also when the name is empty,
			// for example "$[".
			boolean nameIsNumber = true;
			StringBuilder sbName = new StringBuilder();
			// Starts as a space so that an empty name at the end of the text is not mistaken for a
			// prefix separator.
			c = ' ';
			// ':' is not an NCName character, so the loop stops at a prefix separator with c ==
			// ':'; if it runs to the end of the text, c holds the last name character.
			while (pIn < len && NameChecker.isNCNameChar(c = expression.charAt(pIn))) {
				nameIsNumber &= Character.isDigit(c);
				sbName.append(c);
				pIn++;
			}

			ConceptParserResult cph = null;
			String n = null;
			VariableDefinition vd = null;
			if (nameIsNumber) {
				if (pIn < len && expression.charAt(pIn) == '[') {
					// This index is relative to pIn + 1. For "$12[t]", pIn is 3 and the search in
					// "t]" gives 1, so substring(3, 6) appends "[t]".
					int indexOf = expression.substring(pIn + 1).indexOf(']');
					if (indexOf < 0) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR, "Parsing expression '" + expression
									+ "' ']' character is missing!");
						}
						return null;
					}
					sbName.append(expression.substring(pIn, pIn + indexOf + 2));
					pIn = pIn + indexOf + 2;
				}
				n = sbName.toString();
				cph = ConceptParserResult.parseConcept(n, context, antecedent, consequent);
			} else {
				// c is the character that ended the name, so a name without ':' is an unprefixed
				// variable, parameter or local name.
				if (c != ':') {
					QName qName = new QName(sbName.toString());
					vd = searchVarRef(qName, context);
					if (vd == null) {
						isLocalParam = localParameters.contains(sbName.toString());
					}
					// An unprefixed name has to be a table variable, a new for/let binding or an
					// earlier local binding, or parsing fails.
					if (!((vd != null || forLet || isLocalParam))) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR,
									"Parsing expression '" + expression + "' character at " + pIn
											+ " char ':' not found. End of prefix not recognized and no variable found on that name!");
						}
						return null;
					}
				}

				// Reached only for a prefixed name, because every other unprefixed case has
				// already returned or set one of these three.
				if (vd == null && !forLet && !isLocalParam) {
					if (!NameChecker.isValidNCName(sbName)) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR,
									"The prefix '" + sbName + "' is not a valid XML prefix!");
						}
						return null;
					}
					// Skips the ':' separator.
					pIn++;

					StringBuilder sbElementName = new StringBuilder();
					char c2;
					while (pIn < len && NameChecker.isNCNameChar(c2 = expression.charAt(pIn))) {
						sbElementName.append(c2);
						pIn++;
					}

					if (!NameChecker.isValidNCName(sbElementName)) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR,
									"The element name '" + sbElementName + "' is not a valid XML name!");
						}
						return null;
					}

					if (pIn < len && expression.charAt(pIn) == '[') {
						// Unlike the numeric branch, this index is absolute, so substring(pIn,
						// indexOf + 1) takes the brackets and their content.
						int indexOf = expression.indexOf(']', pIn + 1);
						if (indexOf < 0) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
								context.tb.getLogger().log(Level.ERROR, "Parsing expression '" + expression
										+ "' ']' character is missing!");
							}
							return null;
						}
						sbElementName.append(expression.substring(pIn, indexOf + 1));
						pIn = indexOf + 1;
					}

					n = sbName.toString() + ':' + sbElementName.toString();
					cph = ConceptParserResult.parseConcept(n, context, antecedent, consequent);
					// If the name is not a concept, it is retried as a prefixed variable or
					// parameter name (its prefix bound as the table names are, by NAMEDEF).
					if (cph.getConcept() == null) {
						QName qName = new QName(context.globalNamespaces.getNamespaceURI(sbName.toString()), sbElementName.toString());
						vd = searchVarRef(qName, context);
						cph = vd != null ? null : cph;
					}
				}
			}
			// Accepts the reference when a concept, a table variable or a local binding was found;
			// otherwise parsing fails with the concept-not-found error.
			if (!((cph == null || cph.getConcept() == null) && vd == null && !forLet && !isLocalParam)) {
				if (cph != null) {
					// Each concept occurrence is rewritten to the variable name its parse result
					// was given, followed by its XPath filter.
					cph.setVarName(hashSet);
					result.varNames.add(cph);
					sb.append("$" + cph.getVarName().getPrefix() + ":" + cph.getVarName().getLocalPart()
							+ cph.getXPathFilter());
				}
				if (vd != null) {
					// A table variable used several times is listed once, but each occurrence is
					// still rewritten.
					if (!result.varNames.contains(vd))
						result.varNames.add(vd);
					StringBuilder vbn = new StringBuilder();
					QName varName = vd.getVarName();
					// An empty or null prefix is left out, so an unprefixed name stays "$name".
					if (varName.getPrefix() != null && !varName.getPrefix().isEmpty()) {
						vbn.append(varName.getPrefix());
						vbn.append(':');
					}
					vbn.append(varName.getLocalPart());
					sb.append("$" + vbn.toString());
				}

				if (forLet) {
					// From here on, every later "$" + this name is kept unchanged as a local
					// parameter.
					localParameters.add(sbName.toString());
					sb.append("$" + sbName.toString());
				}

				if(isLocalParam) {
					sb.append("$" + sbName.toString());
				}
				
				// Moves the copy cursor past the whole reference, including any [...] suffix, so
				// the original text is not copied twice.
				adv = pIn;
			} else {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, "Parsing expression '" + expression + "' concept '" + n
							+ "' not found in the DTS and no variable found on that name!");
				}
				return null;
			}


		}

		// Adds the text after the last reference; with no '$' at all the result equals the input.
		result.parsedExpression = sb.toString() + expression.substring(adv);

		// Runs only when every reference resolved.
		result.postProcessPeriodAspects(context);
		return result;
	}

	/**
	 * General variables are searched before parameters, so a general variable hides a parameter
	 * with the same QName. A null table is skipped.
	 */
	private static VariableDefinition searchVarRef(QName qname, GenerationContext context) {
		VariableDefinition vd = null;
		if (context.processedGeneralVariablesTable != null)
			vd = context.processedGeneralVariablesTable.get(qname);
		if (vd == null) {
			if (context.processedParametersTable != null)
				vd = context.processedParametersTable.get(qname);
		}
		return vd;
	}

	/**
	 * Chooses time bases and points every other period filter at one of them. Example: A has a
	 * duration aspect and B and C have BOP aspects. A becomes the duration base and the BOP base
	 * is cleared; B is linked to A and becomes the BOP base, and C is then linked to B.
	 */
	private void postProcessPeriodAspects(GenerationContext context) {

		VariableDefinition base_durationV = null;
		VariableDefinition base_instantEOP = null;
		VariableDefinition base_instantBOP = null;
		HashSet<VariableDefinition> toCheckPeriods = new HashSet<VariableDefinition>();
		for (VariableDefinition vd : varNames) {
			boolean hasPeriod = false;
			for (AspectOrFilter aofTest : vd.getAspects()) {
				if (aofTest instanceof PeriodAspectOrFilterInDurationIsBase) {
					hasPeriod = true;
					if (base_durationV == null) {
						base_durationV = vd;
					}
				} else if (aofTest instanceof PeriodAspectOrFilterInInstantMatchesBOP) {
					hasPeriod = true;
					if (base_instantBOP == null) {
						base_instantBOP = vd;
					}
				} else if (aofTest instanceof PeriodAspectOrFilterInInstantMatchesEOP) {
					hasPeriod = true;
					if (base_instantEOP == null) {
						base_instantEOP = vd;
					}
				}
			}
			if (!hasPeriod) {
				toCheckPeriods.add(vd);
			}
		}

		// No variable uses a period aspect, so there is nothing to link and no warning is given.
		if (varNames.size() == toCheckPeriods.size()) {
			return;
		}

		if (!toCheckPeriods.isEmpty()) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
				StringBuilder sb = new StringBuilder();
				for (VariableDefinition vd : toCheckPeriods) {
					String S = XMLTools.qnameToString2(vd.getVarName());
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(S);
				}
				context.tb.getLogger().log(Level.WARN,
						context.instructionPoint + " Not all variables in the formula uses the period aspect! Please review variables: "
								+ sb.toString());
			}
		}

		if (base_durationV == null && base_instantEOP == null && base_instantBOP == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " There must be one variable of type duration with [t] to set a time base!");
			}
			return;
		}

		// The duration base takes precedence; the instant bases are cleared and chosen again in
		// the loop below.
		if (base_durationV != null) {
			base_instantBOP = base_instantEOP = null;
		}

		// Shared by the BOP and EOP branches, so only the first instant filter of either kind
		// found while a duration base exists is linked to it and becomes an instant base.
		boolean markBaseClean = true;
		for (VariableDefinition vd : varNames) {
			for (AspectOrFilter aofTest : vd.getAspects()) {

				if (vd != base_durationV && vd != base_instantEOP && vd != base_instantBOP
						&& aofTest instanceof PeriodAspectOrFilterInInstantMatchesBOP) {
					if (markBaseClean) {
						PeriodAspectOrFilterInInstantMatchesBOP filter = (PeriodAspectOrFilterInInstantMatchesBOP) aofTest;
						if (base_durationV != null) {
							filter.setBaseDuration(base_durationV);
							base_instantBOP = vd;
							markBaseClean = false;
							// Moves on to the next aspect of the same variable.
							continue;
						} else if (base_instantBOP != null) {
							filter.setBaseInstant(base_instantBOP);
						} else {

							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
								context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " Can't match End of period instant with Begining of period instant!");
							}
						}
					} else {
						// Later BOP filters chain to the instant base when there is one, and
						// otherwise fall back to the duration base.
						PeriodAspectOrFilterInInstantMatchesBOP filter = (PeriodAspectOrFilterInInstantMatchesBOP) aofTest;
						if (base_instantBOP != null) {
							filter.setBaseInstant(base_instantBOP);
						} else if (base_durationV != null) {

							filter.setBaseDuration(base_durationV);
						} else {

							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
								context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " Can't match End of period instant with Begining of period instant!");
							}
						}
					}

				} else if (vd != base_instantBOP && vd != base_instantEOP
						&& aofTest instanceof PeriodAspectOrFilterInInstantMatchesEOP) {
					if (markBaseClean) {
						PeriodAspectOrFilterInInstantMatchesEOP filter = (PeriodAspectOrFilterInInstantMatchesEOP) aofTest;
						if (base_durationV != null) {
							filter.setBaseDuration(base_durationV);
							base_instantEOP = vd;
							markBaseClean = false;
							continue;
						} else if (base_instantEOP != null) {
							filter.setBaseInstant(base_instantEOP);
						} else {

							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
								context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " Can't match Begining of period instant with End of period instant!");
							}
						}
					} else {
						PeriodAspectOrFilterInInstantMatchesEOP filter = (PeriodAspectOrFilterInInstantMatchesEOP) aofTest;
						if (base_instantEOP != null) {
							filter.setBaseInstant(base_instantEOP);
						} else if (base_durationV != null) {

							filter.setBaseDuration(base_durationV);
						} else {

							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
								context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " Can't match Begining of period instant with End of period instant!");
							}
						}
					}

				} else if (vd != base_durationV && vd != base_instantEOP && vd != base_instantBOP
						&& aofTest instanceof PeriodAspectOrFilterInDurationIsBase) {
					// Prefers the duration base, then the BOP base, then the EOP base.
					PeriodAspectOrFilterInDurationIsBase filter = (PeriodAspectOrFilterInDurationIsBase) aofTest;
					if (base_durationV != null) {
						filter.setBaseDuration(base_durationV);
					} else if (base_instantBOP != null) {
						filter.setBaseInstantBOP(base_instantBOP);
					} else if (base_instantEOP != null) {
						filter.setBaseInstantEOP(base_instantEOP);
					}
				}
			}
		}

	}

	/**
	 * Returns the concept of the first concept reference in list order, or null when the
	 * expression uses only table variables or parameters.
	 */
	public QName getOneVariableNameForSource() {
		if (this.varNames != null) {
			for (VariableDefinition vd : this.varNames) {
				if (vd instanceof ConceptParserResult) {
					return ((ConceptParserResult) vd).getConcept();
				}
			}
		}
		return null;
	}

	public int getNumberOfVariables() {
		return varNames.size();
	}

	public String getParsedExpression() {
		return parsedExpression;
	}

	/**
	 * Creates the variables in varNames order under their rewritten names; bv and the fallback
	 * table are passed on unchanged.
	 */
	public void createVariables(XBRLResource formula, GenerationContext context, BooleanValue bv,
			FallbackValuesTable fallbackValuesTable) {
		for (VariableDefinition vd : this.varNames) {
			vd.createVariable(vd.getVarName(), formula, context, bv, fallbackValuesTable);
		}
	}


}
