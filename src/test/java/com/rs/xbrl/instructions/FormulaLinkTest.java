/*
 * Runs the formula instructions end to end. Each test builds a taxonomy with sheet(), writes the
 * rule table with rules() and the instruction rows, runs the Sheet, and reads the written f.xml,
 * m.xml or t.xsd back. Resources are linked by xlink labels, so to() and var() turn a start
 * element plus an arcrole or variable name into an XPath for the targets. Asserts chain these from
 * an assertion to its variable and then to its filters. Errors are matched as texts in the Sheet's
 * log, and rules that were left out show up as ids missing from the output.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The high-level formula instructions: FORMULALINK (rules in the sheet's short form), FORMULADEF (fallback values),
 * FORMULACODES, FORMULASEVERITIES and MESSAGE.
 */
public class FormulaLinkTest {
	/**
	 * Gives the output files their root. dimensionAspectsFollowTheDefinitionNetwork also copies
	 * its input schema there before running, and JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Role of the standard link into which every FORMULALINK, FORMULACODES and FORMULASEVERITIES
	 * row writes.
	 */
	private static final String LINK = "http://www.xbrl.org/2008/role/link";
	/**
	 * Role given to every MESSAGE row, and the xlink:role the message resources are expected to
	 * carry.
	 */
	private static final String MSG = "http://www.xbrl.org/2010/role/message";
	/**
	 * The arcrole for codes exists only when a test defines it with an ARCROLE row.
	 * codesAndSeveritiesNeedTheirArcrolesAndLinkbase leaves it out to get the error.
	 */
	private static final String CODE = "http://vendor.example/arcrole/2016/assertion-code";

	/** BOT with the concepts Assets, Equity (instant), Profit (duration), Dim and Mem; variable and label schemas. */
	private Sheet sheet(String... loads) {
		// NAMEDEF binds prefix p, which the parameter p:req relies on.
		Sheet s = new Sheet(tmp.getRoot());
		s.row("NAMEDEF", "http://example.com/p", "p");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("CONCEPTS", null, null, null, "Concepts!A2");
		// The xbrldt, variable and generic label schemas are always loaded. Callers append more,
		// such as the severity schemas or the copied d.xsd.
		List<String> all = new ArrayList<String>(Arrays.asList("http://www.xbrl.org/2005/xbrldt-2005.xsd",
				"http://www.xbrl.org/2008/variable.xsd", "http://www.xbrl.org/2008/generic-label.xsd"));
		all.addAll(Arrays.asList(loads));
		for (String l : all) {
			s.row("LOAD", null, null, l);
		}
		concept(s, 1, "Assets", "xbrli:monetaryItemType", "xbrli:item", "instant");
		concept(s, 2, "Equity", "xbrli:monetaryItemType", "xbrli:item", "instant");
		concept(s, 3, "Profit", "xbrli:monetaryItemType", "xbrli:item", "duration");
		concept(s, 4, "Dim", "xbrli:stringItemType", "xbrldt:dimensionItem", "duration");
		concept(s, 5, "Mem", "xbrli:stringItemType", "xbrli:item", "duration");
		s.at("Concepts", 6, 0, "END");
		return s;
	}

	private static void concept(Sheet s, int row, String name, String type, String group, String period) {
		// Columns are prefix t, name, id t_name, type, substitution group, an empty cell, period
		// type, two flags and the name again.
		s.at("Concepts", row, 0, "t", name, "t_" + name, type, group, null, period, "false", "true", name);
	}

	/** Rules in F (formula A, concept matrix B-C, numbers D, label E, satisfied F, unsatisfied G), ending with END. */
	private static void rules(Sheet s, Object[]... rows) {
		for (int i = 0; i < rows.length; i++) {
			// Row i + 1 holds rule i. Its number in column D is what a $n in an expression refers
			// to.
			s.at("F", i + 1, 0, rows[i]);
		}
		// END goes in column D after the last row, so a row with a number but no formula is still
		// inside the table.
		s.at("F", rows.length + 1, 3, "END");
	}

	/** f.xml with the value assertions va1 and va2. */
	private Sheet assertions(String... loads) {
		Sheet s = sheet(loads);
		// The linkbase is left open and no EOL or EOT is written, so the caller adds the remaining
		// rows.
		s.row("BOL", null, null, "f.xml");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		rules(s, new Object[] { "R(va1,t:Assets,$t:Assets >= 0,v)", null, null, 1 },
				new Object[] { "R(va2,t:Equity,$t:Equity >= 0,v)", null, null, 2 });
		return s;
	}

	// ------------------------------------------------------------------ XPath over the written files

	private static final String[] NS = { "xlink", "http://www.w3.org/1999/xlink", "link", "http://www.xbrl.org/2003/linkbase", "gen", "http://xbrl.org/2008/generic",
				"variable", "http://xbrl.org/2008/variable", "va", "http://xbrl.org/2008/assertion/value", "ea",
				"http://xbrl.org/2008/assertion/existence", "ca", "http://xbrl.org/2008/assertion/consistency", "formula",
				"http://xbrl.org/2008/formula", "cf", "http://xbrl.org/2008/filter/concept", "df", "http://xbrl.org/2008/filter/dimension",
				"uf", "http://xbrl.org/2008/filter/unit", "pf", "http://xbrl.org/2008/filter/period", "label", "http://xbrl.org/2008/label",
				"msg", "http://xbrl.org/2010/message", "rscc", "http://vendor.example/2016/RSCustomRuleCodes", "xs",
				"http://www.w3.org/2001/XMLSchema", "xml", "http://www.w3.org/XML/1998/namespace" };

	/**
	 * Built from NS's prefix and namespace pairs, so paths can use va:, df:, msg:, xml: and the
	 * other prefixes.
	 */
	private static XPath xpath() {
		return Sheet.xpath(NS);
	}

	private static String v(Document d, String path) throws Exception {
		return xpath().evaluate(path, d);
	}

	/**
	 * Returns the text content of each selected node in document order; for attribute nodes this
	 * is their value.
	 */
	private static List<String> all(Document d, String path) throws Exception {
		NodeList l = (NodeList) xpath().evaluate(path, d, XPathConstants.NODESET);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getLength(); i++) {
			r.add(l.item(i).getTextContent());
		}
		return r;
	}

	private static String id(String id) {
		return "//*[@id='" + id + "']";
	}

	/** An XPath selecting the elements with one of the xlink:labels. */
	private static String labelled(List<String> labels) {
		StringBuilder sb = new StringBuilder("(//*[false()");
		for (String l : labels) {
			sb.append(" or @xlink:label='").append(l).append('\'');
		}
		return sb.append("])").toString();
	}

	/** The resources that arcs of the arcrole (a part of its URI) go to from the (first) element. */
	private static String to(Document d, String from, String arcrole) throws Exception {
		// Reads the xlink:label of the first element selected by from. It then takes the xlink:to
		// of every arc from that label whose arcrole contains the given text, and selects the
		// elements with those labels. A full URI such as CODE works too, since contains matches
		// the whole string.
		return labelled(all(d, "//*[@xlink:from='" + v(d, from + "/@xlink:label") + "'][contains(@xlink:arcrole,'" + arcrole + "')]/@xlink:to"));
	}

	/** The variable of the variable set under the name. */
	private static String var(Document d, String set, String name) throws Exception {
		// The name attribute of a variableArc is the variable's name in the expression, such as
		// t:Profit or t:Assets2.
		return labelled(all(d, "//variable:variableArc[@xlink:from='" + v(d, set + "/@xlink:label") + "'][@name='" + name + "']/@xlink:to"));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void valueRuleBecomesVariablesFiltersParametersLabelAndMessages() throws Exception {
		Sheet s = sheet();
		s.row("BOL", null, null, "f.xml");
		// After the rule cells come the parameters table P!A2, the general variables G!A2 and the
		// language de. The label, satisfied-message and unsatisfied-message columns E, F and G
		// follow.
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2", "P!A2", "G!A2", "de", "F!E2", "F!F2", "F!G2");
		s.row("EOL");
		s.row("EOT");
		// The brackets on $t:Profit set its filters: t is the period, u:EUR the unit, and
		// t:Dim=t:Mem an explicit dimension. The B-C cells of this row, t and Assets, are what $1
		// stands for.
		rules(s, new Object[] { "R(v1,t:Profit,$t:Profit[t; u:EUR; t:Dim=t:Mem] + $gv + $p:req = $1[t-1] + $t:Assets[t],v)", "t", "Assets", 1,
				"Regel", "gut", "schlecht" });
		// P rows hold prefix, name, value and type. limit has a value and is used by gv. p:req has
		// no value and is written as required.
		s.at("P", 1, 0, null, "limit", "100", "xbrli:decimalItemType");
		s.at("P", 2, 0, "p", "req", null, "xbrli:monetaryItemType");
		// The G row holds name gv, select expression $limit * 2 and bind-as-sequence true.
		s.at("G", 1, 0, null, "gv", "$limit * 2", "true");
		s.run();
		Document f = s.xml("f.xml");
		String v1 = id("v1");
		assertEquals("valueAssertion", v(f, "local-name(" + v1 + ")"));
		// The brackets are removed from the test, and the second use of t:Assets becomes a
		// separate variable t:Assets2 so both periods can be bound.
		assertEquals("$t:Profit + $gv + $p:req = $t:Assets + $t:Assets2", v(f, v1 + "/@test"));
		assertEquals("dimensional", v(f, v1 + "/@aspectModel"));
		// limit joins the variable list right after gv because gv's select uses $limit, even
		// though the rule never names it.
		assertEquals(Arrays.asList("t:Profit", "gv", "limit", "p:req", "t:Assets", "t:Assets2"),
				all(f, "//variable:variableArc[@xlink:from='" + v(f, v1 + "/@xlink:label") + "']/@name"));
		String profit = var(f, v1, "t:Profit");
		assertEquals("false", v(f, profit + "/@bindAsSequence"));
		String filters = to(f, profit, "variable-filter");
		// The unit u:EUR is written with the iso4217 prefix.
		assertEquals(Arrays.asList("t:Profit", "iso4217:EUR", "t:Dim", "t:Mem"), all(f, filters + "//*[local-name()='qname']"));
		String arc = "//variable:variableFilterArc[@xlink:from='" + v(f, profit + "/@xlink:label") + "']";
		// The filter arcs of the rule's own concept carry cover true and complement false.
		assertEquals("true false", v(f, "concat(" + arc + "/@cover,' '," + arc + "/@complement)"));
		// $1 is the concept of the row numbered 1 (t:Assets); t-1 and t tie both instants to the duration base
		assertEquals("start t:Profit", v(f, "concat(" + to(f, var(f, v1, "t:Assets"), "filter") + "/self::pf:instantDuration/@boundary,' ',"
				+ to(f, var(f, v1, "t:Assets"), "filter") + "/@variable)"));
		// [t] ties t:Assets2 to the end of t:Profit's duration, whereas [t-1] tied t:Assets to its
		// start.
		assertEquals("end", v(f, to(f, var(f, v1, "t:Assets2"), "filter") + "/self::pf:instantDuration/@boundary"));
		assertEquals("100 xbrli:decimalItemType", v(f, "concat(" + var(f, v1, "limit") + "/@select,' '," + var(f, v1, "limit") + "/@as)"));
		assertEquals("true", v(f, var(f, v1, "p:req") + "/self::variable:parameter/@required"));
		assertEquals("$limit * 2", v(f, var(f, v1, "gv") + "/self::variable:generalVariable/@select"));
		assertEquals("true", v(f, var(f, v1, "gv") + "/@bindAsSequence"));
		// The label takes the language given as the instruction's parameter, and its text comes
		// from column E.
		assertEquals("de Regel", v(f, "concat(" + to(f, v1, "element-label") + "/self::label:label/@xml:lang,' '," + to(f, v1, "element-label") + ")"));
		String ok = to(f, v1, "assertion-satisfied-message");
		assertEquals("gut de " + MSG, v(f, "concat(" + ok + "/self::msg:message,' '," + ok + "/@xml:lang,' '," + ok + "/@xlink:role)"));
		assertEquals("schlecht", v(f, to(f, v1, "assertion-unsatisfied-message") + "/self::msg:message"));
	}

	@Test
	public void existenceConsistencyAndPeriodRules() throws Exception {
		Sheet s = sheet();
		s.row("BOL", null, null, "f.xml");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		s.row("EOL");
		s.row("EOT");
		// Rule types map as follows: ex gives an existence assertion, and a1, 5% and i3 give
		// consistency assertions with absolute radius 1, proportional radius 0.05 and absolute
		// radius 3. c2 uses semicolons as separators, and row 5 has a number but no formula.
		rules(s, new Object[] { "R(e1,t:Assets,$t:Assets[t] > 0,ex)", "t", "Assets", 1 },
				new Object[] { "R(c1,t:Profit[t;t:Dim=t:Mem],$2[t],a1)", "t", "Profit", 2 },
				new Object[] { "R(c2;t:Profit;$t:Profit[t];5%)", null, null, 3 },
				new Object[] { "R(c3,t:Profit,$t:Profit[t],i3)", null, null, 4 }, new Object[] { null, null, null, 5 },
				new Object[] { "R(v2,t:Profit,$t:Profit[t=2020-01-01:2020-12-31;@x gt 1] + $t:Assets[t=2020-12-31] > 0,s)", null, null, 6 });
		s.run();
		Document f = s.xml("f.xml");
		// There are five assertions in all; the row without a formula adds none.
		assertEquals(5, all(f, "//va:valueAssertion|//ea:existenceAssertion|//ca:consistencyAssertion").size());
		assertEquals("$t:Assets > 0", v(f, id("e1") + "/self::ea:existenceAssertion/@test"));
		// The existence assertion's variable is named acum_e1 after the rule id and filtered on
		// t:Assets.
		assertEquals("t:Assets", v(f, to(f, var(f, id("e1"), "acum_e1"), "filter") + "//cf:qname"));
		assertEquals("true 1", v(f, "concat(" + id("c1") + "/@strict,' '," + id("c1") + "/@absoluteAcceptanceRadius)"));
		// c1's formula takes its concept and dimension aspects from the brackets on the rule's
		// concept. Its value $t:Profit comes from $2, the row numbered 2.
		String formula = to(f, id("c1"), "consistency-assertion-formula");
		assertEquals("$t:Profit formula:uncovered 0", v(f, "concat(" + formula + "/@value,' '," + formula + "/@source,' '," + formula + "/formula:decimals)"));
		assertEquals("t:Profit t:Dim t:Mem", v(f, "concat(" + formula + "/formula:aspects/formula:concept/formula:qname,' ',"
				+ formula + "//formula:explicitDimension/@dimension,' '," + formula + "//formula:explicitDimension//formula:qname)"));
		assertEquals("true", v(f, var(f, formula, "t:Profit") + "/@bindAsSequence"));
		assertEquals("0.05", v(f, id("c2") + "/@proportionalAcceptanceRadius"));
		assertEquals("3", v(f, id("c3") + "/@absoluteAcceptanceRadius"));
		assertEquals("false", v(f, var(f, to(f, id("c3"), "consistency-assertion-formula"), "t:Profit") + "/@bindAsSequence"));
		// @x gt 1 is not an aspect, so it stays in the test as a predicate. The date range turns
		// into period start and end filters.
		assertEquals("$t:Profit[@x gt 1] + $t:Assets > 0", v(f, id("v2") + "/@test"));
		assertEquals("true", v(f, var(f, id("v2"), "t:Profit") + "/@bindAsSequence"));
		// The dates are written as xs:date calls inside the filter attributes.
		assertEquals(Arrays.asList("xs:date('2020-01-01')", "xs:date('2020-12-31')"),
				all(f, to(f, var(f, id("v2"), "t:Profit"), "filter") + "[self::pf:periodStart or self::pf:periodEnd]/@date"));
		assertEquals("xs:date('2020-12-31')", v(f, to(f, var(f, id("v2"), "t:Assets"), "filter") + "/self::pf:periodInstant/@date"));
	}

	@Test
	public void dimensionAspectsFollowTheDefinitionNetwork() throws Exception {
		for (String name : new String[] { "d.xsd", "d-def.xml" }) {
			// The schema and its definition linkbase are copied beside the output so that the LOAD
			// of d.xsd in sheet() can read them.
			Files.copy(getClass().getResourceAsStream("/formulalink/" + name), new File(tmp.getRoot(), name).toPath());
		}
		Sheet s = sheet("d.xsd");
		s.row("BOL", null, null, "f.xml");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		s.row("EOL");
		s.row("EOT");
		// totals, child(...) and descendant-or-self(...) choose members through the definition
		// network. The four d:Sales uses come out as variables d:Sales to d:Sales4.
		rules(s, new Object[] { "R(d1,d:Sales,$d:Sales[t;totals] + $d:Sales[d:Region=child(d:All)]"
				+ " + $d:Sales[d:Region=descendant-or-self(d:All)] + $d:Sales[d:Region=child(d:North)] > 0,v)", null, null, 1 });
		s.run();
		Document f = s.xml("f.xml");
		// totals: the default member of each dimension of the concept's hypercubes
		String totals = to(f, var(f, id("d1"), "d:Sales"), "filter") + "/self::df:explicitDimension";
		assertEquals("d:Region d:All 0", v(f, "concat(" + totals + "/df:dimension/df:qname,' '," + totals + "/df:member/df:qname,' ',count("
				+ totals + "/df:member/df:axis))"));
		// A child member is selected by its qname plus the link role, the domain-member arcrole
		// and the axis child.
		String child = to(f, var(f, id("d1"), "d:Sales2"), "filter") + "/self::df:explicitDimension/df:member";
		assertEquals("d:All http://www.xbrl.org/2003/role/link http://xbrl.org/int/dim/arcrole/domain-member child",
				v(f, "concat(" + child + "/df:qname,' '," + child + "/df:linkrole,' '," + child + "/df:arcrole,' '," + child + "/df:axis)"));
		assertEquals("descendant-or-self", v(f, to(f, var(f, id("d1"), "d:Sales3"), "filter") + "//df:axis"));
		// North has no domain-member network: its variable keeps only the concept filter
		assertTrue(s.log.toString(), s.logged("the member contains no domain-member networks!"));
		assertEquals(1, all(f, to(f, var(f, id("d1"), "d:Sales4"), "filter")).size());
	}

	@Test
	public void formulaDefGivesFallbackValues() throws Exception {
		Sheet s = sheet();
		s.row("BOL", null, null, "f.xml");
		// FORMULADEF names its table fb and reads values from FB!A2 and concepts from FB!B2. The
		// second fb is refused as already in use, and the third has no name to read.
		s.row("FORMULADEF", null, "fb", null, "FB!A2", "FB!B2");
		s.row("FORMULADEF", null, "fb", null, "FB!E2", "FB!B2");
		s.row("FORMULADEF", null, null, null, "FB!A2", "FB!B2");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		s.row("EOL");
		s.row("EOT");
		// The FB row holds value 0 for t:Assets. The 99 in column E is what the refused second
		// instruction would have read.
		s.at("FB", 1, 0, "0", "t", "Assets", null, "99");
		s.at("FB", 2, 1, "END");
		// The fifth rule parameter names the fallback table: f1 uses fb, and f2 names nofb, which
		// no FORMULADEF defines.
		rules(s, new Object[] { "R(f1,t:Assets,$t:Assets + $t:Equity >= 0,v,fb)", null, null, 1 },
				new Object[] { "R(f2,t:Assets,$t:Assets >= 0,v,nofb)", null, null, 2 });
		s.run();
		Document f = s.xml("f.xml");
		assertEquals("0", v(f, var(f, id("f1"), "t:Assets") + "/@fallbackValue"));
		// t:Equity has no row in fb, so its variable gets no fallback.
		assertEquals(0, all(f, var(f, id("f1"), "t:Equity") + "/@fallbackValue").size());
		assertEquals(0, all(f, var(f, id("f2"), "t:Assets") + "/@fallbackValue").size());
		assertTrue(s.log.toString(), s.logged("Table Name fb already in use"));
		assertTrue(s.logged("FORMULADEF: Cannot read parameter at:"));
		assertTrue(s.logged("table of fallback values for name 'nofb' is not defined!"));
	}

	@Test
	public void formulaCodesLinkCodesToAssertions() throws Exception {
		Sheet s = assertions();
		// The code arcrole is defined before the linkbase, and FORMULACODES needs it to link codes
		// to assertions.
		s.row("ARCROLE", "assertion-code", "gen:arc", CODE, "Assertion code", "none");
		s.row("BOL", null, null, "f.xml");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		s.row("FORMULACODES", LINK, null, null, "C!A2", "C!B2");
		s.row("EOL");
		s.row("EOT");
		// C rows pair an assertion id with a code. nosuch matches no assertion and is logged,
		// leaving two codes.
		s.at("C", 1, 0, "va1", "R-001");
		s.at("C", 2, 0, "nosuch", "R-009");
		s.at("C", 3, 0, "va2", "R-002");
		s.at("C", 4, 0, "END");
		s.run();
		Document f = s.xml("f.xml");
		// Each code is written as a customCode resource in the rscc namespace, reached from the
		// assertion by a CODE arc.
		assertEquals("customCode R-001", v(f, "concat(local-name(" + to(f, id("va1"), CODE) + "),' '," + to(f, id("va1"), CODE) + ")"));
		assertEquals("R-002", v(f, to(f, id("va2"), CODE) + "/self::rscc:customCode"));
		assertEquals(2, all(f, "//rscc:customCode").size());
		assertTrue(s.log.toString(), s.logged("Cannot find an assertion with id: 'nosuch'"));
	}

	@Test
	public void formulaSeveritiesPointToTheStandardSeverities() throws Exception {
		// Both the severity schema and the standard severities linkbase are loaded. Without the
		// latter, FORMULASEVERITIES cannot resolve severity names.
		Sheet s = assertions("http://www.xbrl.org/2016/assertion-severity.xsd", "http://www.xbrl.org/2016/severities.xml");
		s.row("BOL", null, null, "f.xml");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		s.row("FORMULASEVERITIES", LINK, null, null, "S!A2", "S!B2");
		s.row("EOL");
		s.row("EOT");
		// Severity names are matched to resources of severities.xml: ERROR finds #error, so case
		// does not matter, while fatal finds nothing and is logged.
		s.at("S", 1, 0, "va1", "warning");
		s.at("S", 2, 0, "va2", "ERROR");
		s.at("S", 3, 0, "va2", "fatal");
		s.at("S", 4, 0, "END");
		s.run();
		Document f = s.xml("f.xml");
		assertEquals("http://www.xbrl.org/2016/severities.xml#warning", v(f, to(f, id("va1"), "assertion-unsatisfied-severity") + "/self::link:loc/@xlink:href"));
		assertEquals("http://www.xbrl.org/2016/severities.xml#error", v(f, to(f, id("va2"), "assertion-unsatisfied-severity") + "/@xlink:href"));
		assertTrue(s.log.toString(), s.logged("Cannot find resource 'fatal' in the linkbase"));
	}

	@Test
	public void messagesInSeveralLanguagesAreAttachedToAssertions() throws Exception {
		Sheet s = assertions("http://www.xbrl.org/2010/validation-message.xsd");
		s.row("BOL", null, null, "f.xml");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		s.row("EOL");
		s.row("BOL", null, null, "m.xml");
		s.row("BOGENLINK", LINK);
		// MESSAGE arguments are id, language, text or cell reference, role, and optionally simple
		// or complex.
		s.row("MESSAGE", "m1", "en", "Assets {$t:Assets} below zero", MSG);
		// T!A1 is read as a reference, so m2 takes the Spanish text written at row 0 of T.
		s.row("MESSAGE", "m2", "es", "T!A1", MSG);
		s.row("MESSAGE", "m3", "en", "Fine", MSG, "simple");
		// Complex content is parsed as markup: m4's text reads Complex text & more, and the i
		// element keeps a=1.
		s.row("MESSAGE", "m4", "en", "Complex <b>text</b> &amp; <i a=\"1\">more</i>", MSG, "complex");
		// GENARC arguments are arcrole, an empty cell, then the from and to ids. va1 lives in
		// f.xml and is reached by a locator with href f.xml#va1.
		s.row("GENARC", "http://xbrl.org/arcrole/2010/assertion-unsatisfied-message", null, "va1", "m1");
		s.row("GENARC", "http://xbrl.org/arcrole/2010/assertion-unsatisfied-message", null, "va1", "m2");
		s.row("GENARC", "http://xbrl.org/arcrole/2010/assertion-satisfied-message", null, "va1", "m3");
		s.row("EOGENLINK");
		s.row("EOL");
		s.row("EOT");
		s.at("T", 0, 0, "Activos {$t:Assets} bajo cero");
		s.run();
		Document m = s.xml("m.xml");
		assertEquals("en " + MSG + " Assets {$t:Assets} below zero",
				v(m, "concat(" + id("m1") + "/self::msg:message/@xml:lang,' '," + id("m1") + "/@xlink:role,' '," + id("m1") + ")"));
		assertEquals("es Activos {$t:Assets} bajo cero", v(m, "concat(" + id("m2") + "/@xml:lang,' '," + id("m2") + ")"));
		String va1 = "//link:loc[@xlink:href='f.xml#va1']";
		// Both unsatisfied messages hang from va1, in the order of their GENARC rows.
		assertEquals(Arrays.asList("m1", "m2"), all(m, to(m, va1, "assertion-unsatisfied-message") + "/@id"));
		assertEquals("Fine", v(m, to(m, va1, "assertion-satisfied-message")));
		assertEquals("Complex text & more 1", v(m, "concat(" + id("m4") + ",' '," + id("m4") + "/i/@a)"));
	}

	// ------------------------------------------------------------------ rules, branches and error paths

	@Test
	public void badRulesAreReportedAndLeftOut() throws Exception {
		Sheet s = sheet();
		s.row("BOL", null, null, "f.xml");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		s.row("EOL");
		s.row("EOT");
		// z0 does not start with R(, z1 has three parameters and z2 an unknown type. z3 and z4
		// name unknown concepts and z5 has no variables. z6 puts a t-1 period on the duration
		// concept t:Profit and an unknown unit, and ok appears twice.
		rules(s, new Object[] { "X(z0,t:Assets,$t:Assets,v)", null, null, 1 }, new Object[] { "R(z1,t:Assets,$t:Assets)", null, null, 2 },
				new Object[] { "R(z2,t:Assets,$t:Assets > 0,zz)", null, null, 3 }, new Object[] { "R(z3,t:Nope,$t:Assets > 0,ex)", null, null, 4 },
				new Object[] { "R(z4,t:Assets,$t:Nope > 0,v)", null, null, 5 }, new Object[] { "R(z5,t:Assets,100,a1)", null, null, 6 },
				new Object[] { "R(z6,t:Profit,$t:Profit[t-1;u:xyz] > 0,v)", null, null, 7 },
				new Object[] { "R(ok,t:Assets,$t:Assets > 0,v)", null, null, 8 }, new Object[] { "R(ok,t:Assets,$t:Assets > 1,v)", null, null, 9 });
		s.run();
		for (String text : new String[] { "does not start with 'R('", "all rules 'R(' requires 4 or 5 parameters", "unrecognized rule type 'zz'",
				"Cannot process concept name t:Nope", "concept 't:Nope' not found", "The expression contains no variables!",
				"The time aspect t-1 can only be used on instant concepts!", "Cannot recognize unit from 'xyz'", "Duplicate resource id ok" }) {
			assertTrue(text + " in " + s.log, s.logged(text));
		}
		Document f = s.xml("f.xml");
		// Only z6, whose errors lie in its aspects, and the first ok are written.
		assertEquals(Arrays.asList("z6", "ok"), all(f, "//va:valueAssertion/@id|//ea:existenceAssertion/@id|//ca:consistencyAssertion/@id"));
		// The first ok is the one kept; its test is > 0, not the duplicate's > 1.
		assertEquals("$t:Assets > 0", v(f, id("ok") + "/@test"));
		// the aspects in error are left out: t:Profit keeps its concept filter alone
		assertEquals(1, all(f, to(f, var(f, id("z6"), "t:Profit"), "filter")).size());
	}

	@Test
	public void formulaLinkCellsAndPlace() throws Exception {
		Sheet s = sheet();
		s.row("BOL", null, null, "f.xml");
		// No cell is given for the formula column.
		s.row("FORMULALINK", LINK, null, null, null, "F!B2", "F!D2");
		// The role is neither standard nor defined.
		s.row("FORMULALINK", "http://example.com/role/none", null, null, "F!A2", "F!B2", "F!D2");
		// nonsense sits where the parameters table reference goes.
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2", "nonsense");
		s.row("EOL");
		// inside a taxonomy alone, the rules go into a linkbase embedded in the schema
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		s.row("EOT");
		// After EOT there is neither a linkbase nor a taxonomy open.
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		rules(s, new Object[] { "R(va1,t:Assets,$t:Assets >= 0,v)", null, null, 1 });
		s.run();
		assertTrue(s.log.toString(), s.logged("FORMULALINK: Cannot read parameter at:"));
		assertTrue(s.logged("Role URI: http://example.com/role/none is not a standard role"));
		assertTrue(s.logged("Reading parameters table; cannot convert string 'nonsense' to a cell reference"));
		assertTrue(s.logged("FORMULALINK: http://www.xbrl.org/2008/role/link is not inside a linkbase or taxonomy"));
		assertEquals("$t:Assets >= 0", v(s.xml("f.xml"), id("va1") + "/@test"));
		// The FORMULALINK between EOL and EOT, with only the taxonomy open, writes its rules into
		// a linkbase inside t.xsd's appinfo.
		assertEquals("$t:Assets >= 0", v(s.xml("t.xsd"), "//xs:appinfo/link:linkbase/gen:link/va:valueAssertion[@id='va1']/@test"));
	}

	@Test
	public void codesAndSeveritiesNeedTheirArcrolesAndLinkbase() throws Exception {
		// Only the severity schema is loaded, not severities.xml, and no ARCROLE defines CODE.
		Sheet s = assertions("http://www.xbrl.org/2016/assertion-severity.xsd");
		s.row("BOL", null, null, "f.xml");
		s.row("FORMULALINK", LINK, null, null, "F!A2", "F!B2", "F!D2");
		// No cells are given for the ids and codes.
		s.row("FORMULACODES", LINK);
		s.row("FORMULACODES", LINK, null, null, "C!A2", "C!B2");
		// The severity comes from column C of the same table, the value error.
		s.row("FORMULASEVERITIES", LINK, null, null, "C!A2", "C!C2");
		s.row("EOL");
		s.row("EOT");
		s.at("C", 1, 0, "va1", "R-001", "error");
		s.at("C", 2, 0, "END");
		s.run();
		assertTrue(s.log.toString(), s.logged("FORMULACODES: Cannot read parameter at:"));
		assertTrue(s.logged("Cannot find arcrole Type " + CODE + " in the DTS"));
		assertTrue(s.logged("Cannot find linkbase http://www.xbrl.org/2016/severities.xml in the DTS"));
		Document f = s.xml("f.xml");
		// Neither code arcs nor severity arcs are written.
		assertEquals(0, all(f, "//gen:arc[@xlink:arcrole='" + CODE + "' or contains(@xlink:arcrole,'severity')]").size());
	}

	@Test
	public void messageErrors() throws Exception {
		Sheet s = sheet();
		s.row("BOL", null, null, "m.xml");
		// This MESSAGE comes before BOGENLINK, so it is outside a generic link.
		s.row("MESSAGE", "m0", "en", "Outside", MSG);
		s.row("BOGENLINK", LINK);
		// The role, the fifth argument in column F, is missing.
		s.row("MESSAGE", "m1", "en", "No role");
		s.row("MESSAGE", "m2", "en", "Unknown role", "http://example.com/role/none");
		s.row("MESSAGE", "m3", "en", "Kept", MSG);
		// m3 is repeated, and the first text, Kept, is the one that stays.
		s.row("MESSAGE", "m3", "en", "Twice", MSG);
		// <b> is never closed, so the complex content is not well-formed.
		s.row("MESSAGE", "m4", "en", "<b>Open", MSG, "complex");
		s.row("EOGENLINK");
		s.row("EOL");
		s.row("EOT");
		s.run();
		assertTrue(s.log.toString(), s.logged("MESSAGE: Can only exist inside a generic linkbase"));
		assertTrue(s.logged("Cannot read parameter at:Instructions!F"));
		assertTrue(s.logged("Cannot find role Type http://example.com/role/none in the DTS"));
		assertTrue(s.logged("MESSAGE: Duplicate resource id 'm3'"));
		assertTrue(s.logged("MESSAGE: The content is not well-formed XML"));
		// Of all the MESSAGE rows only m3's first text reaches m.xml.
		assertEquals(Arrays.asList("Kept"), all(s.xml("m.xml"), "//msg:message"));
	}
}
