/*
 * Builds instruction sheets row by row through Sheet, runs them, and checks the XML the run writes
 * and the messages it logs. Most tests call open() to start a taxonomy and an open generic link in
 * f.xml, add rows for one group of formula instructions, then call close(), which ends the link,
 * link file and taxonomy, runs the sheet and parses f.xml into doc. The helpers v, count, children
 * and to then read doc through XPath. The fields s, doc and dataRow start fresh for every test,
 * since JUnit 4 makes a new instance per test method. Error tests depend on row positions:
 * open(true) fills rows 4 to 13, so a test's first row is cited as B14 in logged messages.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The formula instructions (filters, variables, formulas and their aspect rules, assertions, custom function
 * implementations, PACK) run through generate() in a generic link of f.xml, with the formula schemas LOADed.
 */
public class FormulaTest {
	/**
	 * Gives each test a fresh temporary directory, which is the Sheet root and so the place where
	 * f.xml, t.xsd and p.zip are written and read back.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * X is the common base of the 2008 formula namespaces and F the base of the 2008 filter
	 * namespaces; both are joined with suffixes in NS and in the schemaLocation check.
	 */
	private static final String X = "http://xbrl.org/2008/", F = X + "filter/";
	/**
	 * Alternating prefix and namespace URI pairs handed to Sheet.xpath, so every prefix used in a
	 * test path must be listed here; my matches the namespace that open() declares with NAMEDEF.
	 */
	private static final String[] NS = { "xlink", "http://www.w3.org/1999/xlink", "gen", X + "generic", "link", "http://www.xbrl.org/2003/linkbase",
				"variable", X + "variable", "formula", X + "formula", "cf", F + "concept", "crf", "http://xbrl.org/2010/filter/concept-relation",
				"bf", F + "boolean", "ef", F + "entity", "gf", F + "general", "df", F + "dimension", "mf", F + "match", "pf", F + "period",
				"rf", F + "relative", "ssf", F + "segment-scenario", "tf", F + "tuple", "uf", F + "unit", "vf", F + "value",
				"acf", "http://xbrl.org/2010/filter/aspect-cover", "va", X + "assertion/value", "ea", X + "assertion/existence",
				"ca", X + "assertion/consistency", "validation", X + "validation", "cfi", "http://xbrl.org/2010/custom-function",
				"my", "http://example.com/my" };

	/**
	 * The sheet of the current test, replaced by open() or by the PACK tests; close() and every
	 * helper act on it.
	 */
	private Sheet s;
	/**
	 * Set only by close(), so the XPath helpers can be used only after close() has run.
	 */
	private Document doc;
	/**
	 * Next zero-based Data row that q writes; it grows by one per call, so the tables that tests
	 * place at rows 20 to 32 stay clear of it while a test makes fewer than 20 q calls.
	 */
	private int dataRow = 1;

	/**
	 * A taxonomy t.xsd with the concept t:Assets, the formula schemas loaded, the global prefix my, and an open generic
	 * link in f.xml.
	 */
	private Sheet open(boolean load) {
		// Each call replaces any earlier sheet; the rows below declare the prefix, start the
		// taxonomy, import and load schemas, list the concepts and finally open the link file and
		// generic link that test rows go into.
		s = new Sheet(tmp.getRoot());
		// The prefix my is what the PARAMETER, FUNCTION, FRAGMENT, ATTRIBUTE, INPUT and STEP rows
		// of the tests use.
		s.row("NAMEDEF", "http://example.com/my", "my");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("IMPORT", null, null, "http://www.xbrl.org/2003/xbrl-instance-2003-12-31.xsd");
		// With load false no LOAD rows are written, so the boolean-filter, consistency-assertion,
		// validation and custom-function-implementation schemas are absent; only six rows are then
		// written, and test rows start at row 10 instead of 14.
		for (String xsd : load ? new String[] { "2008/boolean-filter", "2008/consistency-assertion", "2008/validation",
				"2010/custom-function-implementation" } : new String[0]) {
			s.row("LOAD", null, null, "http://www.xbrl.org/" + xsd + ".xsd");
		}
		// The row points at Concepts!A2 while the concept is written with at(..., 1, 0, ...): at
		// takes zero-based row and column indices, so index 1 is spreadsheet row 2, and the END
		// row after it ends the list.
		s.row("CONCEPTS", null, null, null, "Concepts!A2");
		s.at("Concepts", 1, 0, "t", "Assets", "t_Assets", "xbrli:monetaryItemType", "xbrli:item", "debit", "instant", "false", "true", "Assets");
		s.at("Concepts", 2, 0, "END");
		// BOL starts the link file f.xml and BOGENLINK opens a generic link with the standard link
		// role; close() writes the matching EOGENLINK, EOL and EOT.
		s.row("BOL", null, null, "f.xml");
		s.row("BOGENLINK", "http://www.xbrl.org/2003/role/link");
		return s;
	}

	/**
	 * Loads the formula schemas, which every test except the arcs test needs.
	 */
	private Sheet open() {
		return open(true);
	}

	/** Closes the link, runs the sheet and parses f.xml. */
	private void close() throws Exception {
		// Ends the generic link, the link file and the taxonomy in reverse order of opening; tests
		// that write their own EOGENLINK and BOGENLINK pair leave a link open, so this EOGENLINK
		// still has one to end.
		s.row("EOGENLINK");
		s.row("EOL");
		s.row("EOT");
		s.run();
		// The file is parsed only after run, so doc always reflects the whole sheet.
		doc = s.xml("f.xml");
	}

	/** A cell reference to a QName written on the Data sheet (prefix in A, null for none; local name in B). */
	private String q(String prefix, String local) {
		// With dataRow at 1 the first call writes Data row index 1, which is spreadsheet row 2; a
		// null prefix is stored as is, which the tests use for plain variable names such as v.
		return s.at("Data", dataRow++, 0, prefix, local);
	}

	/**
	 * Returns the XPath string value: for a node set that is the text of the first node in
	 * document order, and an empty string when nothing matches.
	 */
	private String v(String xpath) throws Exception {
		return xp().evaluate(xpath, doc);
	}

	/** The local names of the child elements of the element the path selects. */
	private String children(String xpath) throws Exception {
		StringBuilder b = new StringBuilder();
		// The path must select a node, since a null result fails at getChildNodes.
		NodeList l = ((Node) xp().evaluate(xpath, doc, XPathConstants.NODE)).getChildNodes();
		for (int i = 0; i < l.getLength(); i++) {
			// Only element children are kept, so whitespace text between elements is skipped; an
			// element without element children gives an empty string.
			b.append(l.item(i) instanceof Element ? l.item(i).getLocalName() + " " : "");
		}
		return b.toString().trim();
	}

	/**
	 * A new XPath is built from NS on every call.
	 */
	private XPath xp() {
		return Sheet.xpath(NS);
	}

	private int count(String xpath) throws Exception {
		// XPath count() gives a number whose string form has no fraction for whole values, for
		// example 2 becomes "2", which Integer.parseInt accepts.
		return Integer.parseInt(v("count(" + xpath + ")"));
	}

	/** The id of the resource that the arc of the given element name from the resource with the id leads to. */
	private String to(String fromId, String arc) throws Exception {
		// Arcs join xlink:label values, not ids: the path takes the label of the element with
		// fromId, finds an arc of the given name whose xlink:from is that label, and returns the
		// id of the element whose label equals the arc's xlink:to; an empty string means no such
		// arc.
		return v("//*[@xlink:label=//" + arc + "[@xlink:from=//*[@id='" + fromId + "']/@xlink:label]/@xlink:to]/@id");
	}

	private void logged(String text) {
		// The failure message carries the whole log, so a failed check shows what was logged
		// instead.
		assertTrue(text + " in " + s.log, s.logged(text));
	}

	// ---- filters, one test per specification module

	@Test
	public void conceptFilters() throws Exception {
		open();
		// The concept name filter reads its concepts from a Data table whose rows start with qname
		// or xpath and end at an end row; at returns the reference of the table's first row, which
		// the filter row carries.
		s.row("CONCEPTNAMEFILTER", "f1", "table", s.at("Data", 20, 0, "qname", q("t", "Assets")));
		s.at("Data", 21, 0, "xpath", "$c");
		s.at("Data", 22, 0, "end");
		// Instant and Credit are given capitalised and read back as instant and credit, so these
		// values are accepted in any case and written lowercased.
		s.row("CONCEPTPERIODTYPEFILTER", "f2", "Instant");
		s.row("CONCEPTBALANCEFILTER", "f3", "Credit");
		s.row("CONCEPTCUSTOMATTRIBUTEFILTER", "f4", "xpath", "QName('a','b')", "x");
		// The trailing true and false are the strict flags, read back from the strict attribute.
		s.row("CONCEPTDATATYPEFILTER", "f5", "qname", q("xbrli", "monetaryItemType"), true);
		s.row("CONCEPTSUBSTITUTIONGROUPFILTER", "f6", "qname", q("xbrli", "item"), false);
		close();
		assertEquals("t:Assets|$c", v("//cf:conceptName[@id='f1']/cf:concept[1]/cf:qname") + "|" + v("//cf:conceptName/cf:concept[2]/cf:qnameExpression"));
		assertEquals("instant", v("//cf:conceptPeriodType[@id='f2']/@periodType"));
		assertEquals("credit", v("//cf:conceptBalance[@id='f3']/@balance"));
		assertEquals("QName('a','b') x", v("//cf:conceptCustomAttribute[@id='f4']/cf:attribute/cf:qnameExpression") + " " + v("//cf:conceptCustomAttribute/@value"));
		assertEquals("xbrli:monetaryItemType true", v("//cf:conceptDataType[@id='f5']/cf:type/cf:qname") + " " + v("//cf:conceptDataType/@strict"));
		assertEquals("xbrli:item false", v("//cf:conceptSubstitutionGroup[@id='f6']/cf:substitutionGroup/cf:qname") + " " + v("//cf:conceptSubstitutionGroup/@strict"));
		// The concept filter namespace and its schema must appear together as a pair in the root
		// schemaLocation.
		assertTrue(v("/*/@*[local-name()='schemaLocation']").contains(F + "concept http://www.xbrl.org/2008/concept-filter.xsd"));
	}

	@Test
	public void conceptRelationFilter() throws Exception {
		open();
		// Arguments come as kind and value pairs, with the arcrole before the link name in the
		// row, and the axis Descendant is written lowercased.
		s.row("CONCEPTRELATIONFILTER", "f1", "variable", q(null, "v"), "string", "http://www.xbrl.org/2003/role/link", "xpath", "$arcrole", "Descendant",
				"xpath", "$link", "qname", q("link", "presentationArc"), "2", "count(.) gt 0");
		close();
		String f = "//crf:conceptRelation[@id='f1']/crf:";
		assertEquals("v|http://www.xbrl.org/2003/role/link|$link|$arcrole|link:presentationArc|descendant|2",
				v(f + "variable") + "|" + v(f + "linkrole") + "|" + v(f + "linknameExpression") + "|" + v(f + "arcroleExpression") + "|"
						+ v(f + "arcname") + "|" + v(f + "axis") + "|" + v(f + "generations"));
		// The expected child order puts linknameExpression before arcroleExpression, the reverse
		// of the row, so the element order comes from the filter and not from the row.
		assertEquals("variable linkrole linknameExpression arcroleExpression arcname axis generations", children("//crf:conceptRelation"));
		assertEquals("count(.) gt 0", v("//crf:conceptRelation/@test"));
	}

	@Test
	public void booleanFilterAndFilterArcs() throws Exception {
		open();
		s.row("FACTVARIABLE", "v1", true);
		// Or and AND become orFilter and andFilter, so the operator is read without regard to
		// case.
		s.row("BOOLEANFILTER", "b1", "Or");
		s.row("BOOLEANFILTER", "b2", "AND");
		s.row("CONCEPTPERIODTYPEFILTER", "f1", "duration");
		s.row("FORMULA", "fo", "dimensional", "$v1", true);
		// The two flags after the ends are complement then cover, as the first arc reads back true
		// false.
		s.row("VARIABLEFILTERARC", null, "v1", "b1", true, false);
		// The arcrole depends on the source: from variable v1 it is variable-filter, from the
		// boolean filter b1 it is boolean-filter.
		s.row("VARIABLEFILTERARC", null, "b1", "f1", false, true);
		s.row("VARIABLESETFILTERARC", null, "fo", "b2", true);
		close();
		assertEquals(2, count("//bf:orFilter[@id='b1'] | //bf:andFilter[@id='b2']"));
		assertEquals("b1", to("v1", "variable:variableFilterArc"));
		assertEquals("true false http://xbrl.org/arcrole/2008/variable-filter",
				v("concat(//variable:variableFilterArc[1]/@complement,' ',//variable:variableFilterArc[1]/@cover,' ',//variable:variableFilterArc[1]/@xlink:arcrole)"));
		assertEquals("f1", to("b1", "variable:variableFilterArc"));
		assertEquals("http://xbrl.org/arcrole/2008/boolean-filter true", v("concat(//variable:variableFilterArc[2]/@xlink:arcrole,' ',//variable:variableFilterArc[2]/@cover)"));
		assertEquals("b2", to("fo", "variable:variableSetFilterArc"));
		assertEquals("http://xbrl.org/arcrole/2008/variable-set-filter true",
				v("concat(//variable:variableSetFilterArc/@xlink:arcrole,' ',//variable:variableSetFilterArc/@complement)"));
		// Three distinct arcroles containing -filter are used, so three arcroleRefs show that each
		// is declared once.
		assertEquals(3, count("/link:linkbase/link:arcroleRef[contains(@arcroleURI,'-filter')]"));
	}

	@Test
	public void entityFilters() throws Exception {
		open();
		// Entity filter expressions are copied verbatim, so the quotes inside them reach the
		// attributes unchanged.
		s.row("ENTITYIDENTIFIERFILTER", "e1", "$x = 'a'");
		s.row("ENTITYSCHEMEFILTER", "e2", "'http://s'");
		s.row("ENTITYREGEXPFILTER", "e3", "http://s.*");
		// The row gives the value before the scheme, while the assertion reads the scheme first.
		s.row("SPECIFICENTITYIDENTIFIERFILTER", "e4", "'12'", "'http://s'");
		s.row("REGEXPENTITYIDENTIFIERFILTER", "e5", "[0-9]+");
		close();
		assertEquals("$x = 'a'", v("//ef:identifier[@id='e1']/@test"));
		assertEquals("'http://s'", v("//ef:specificScheme[@id='e2']/@scheme"));
		assertEquals("http://s.*", v("//ef:regexpScheme[@id='e3']/@pattern"));
		assertEquals("'http://s' '12'", v("concat(//ef:specificIdentifier[@id='e4']/@scheme,' ',//ef:specificIdentifier/@value)"));
		assertEquals("[0-9]+", v("//ef:regexpIdentifier[@id='e5']/@pattern"));
	}

	@Test
	public void generalFilter() throws Exception {
		open();
		// The test expression is copied to the test attribute unchanged.
		s.row("GENERALFILTER", "g1", "true()");
		close();
		assertEquals("true()", v("//gf:general[@id='g1']/@test"));
	}

	@Test
	public void dimensionFilters() throws Exception {
		open();
		// d1 gives the member as a variable together with link role, arcrole and axis;
		// Descendant-or-self is written lowercased.
		s.row("EXPLICITDIMENSIONFILTER", "d1", "qname", q("t", "Assets"), "variable", q(null, "m"), "http://www.xbrl.org/2003/role/link",
				"http://xbrl.org/int/dim/arcrole/domain-member", "Descendant-or-self");
		s.row("EXPLICITDIMENSIONFILTER", "d2", "xpath", "$d", "qname", q("t", "Assets"));
		s.row("TYPEDDIMENSIONFILTER", "d3", "qname", q("t", "Assets"), "xfi:fact-typed-dimension-value(., $d) gt 1");
		// d4 reads its members from a Data table like the concept name filter, each row starting
		// with member or variable and the list closed by end.
		s.row("EXPLICITDIMENSIONFILTER", "d4", "qname", q("t", "Assets"), "table", s.at("Data", 20, 0, "member", q("t", "Assets")));
		s.at("Data", 21, 0, "variable", q(null, "v"));
		s.at("Data", 22, 0, "end");
		close();
		assertEquals("t:Assets v", v("concat(//df:explicitDimension[@id='d4']/df:member[1]/df:qname,' ',//df:explicitDimension[@id='d4']/df:member[2]/df:variable)"));
		assertEquals("t:Assets", v("//df:explicitDimension[@id='d1']/df:dimension/df:qname"));
		String m = "//df:explicitDimension[@id='d1']/df:member/df:";
		assertEquals("m http://www.xbrl.org/2003/role/link http://xbrl.org/int/dim/arcrole/domain-member descendant-or-self",
				v("concat(" + m + "variable,' '," + m + "linkrole,' '," + m + "arcrole,' '," + m + "axis)"));
		assertEquals("$d t:Assets", v("concat(//df:explicitDimension[@id='d2']/df:dimension/df:qnameExpression,' ',//df:explicitDimension[@id='d2']/df:member/df:qname)"));
		assertEquals("t:Assets", v("//df:typedDimension[@id='d3']/df:dimension/df:qname"));
		assertEquals("xfi:fact-typed-dimension-value(., $d) gt 1", v("//df:typedDimension/@test"));
	}

	@Test
	public void matchFilters() throws Exception {
		open();
		// The kinds mix case and spelling; names holds the element suffix each kind maps to in the
		// same order, so entity becomes matchEntityIdentifier and complete-segment becomes
		// matchSegment.
		String[] kinds = { "concept", "location", "unit", "entity", "period", "complete-segment", "complete-scenario", "nonxdt-segment", "NonXDT-Scenario" };
		for (String k : kinds) {
			s.row("MATCHFILTER", "m" + k, k, q(null, "v"));
		}
		// Dimension is the one kind that takes a dimension QName after the variable.
		s.row("MATCHFILTER", "md", "Dimension", q(null, "v"), q("t", "Assets"));
		close();
		String[] names = { "Concept", "Location", "Unit", "EntityIdentifier", "Period", "Segment", "Scenario", "NonXDTSegment", "NonXDTScenario" };
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(names[i], "v", v("//mf:match" + names[i] + "[@id='m" + kinds[i] + "']/@variable"));
		}
		assertEquals("v t:Assets", v("concat(//mf:matchDimension[@id='md']/@variable,' ',//mf:matchDimension/@dimension)"));
	}

	@Test
	public void periodFilters() throws Exception {
		open();
		s.row("PERIODFILTER", "p1", "xfi:is-instant-period(.)");
		s.row("PERIODSTARTFILTER", "p2", "xs:date('2010-01-01')", "xs:time('08:00:00')");
		// Without a time argument no time attribute is written, which the count of 0 checks.
		s.row("PERIODENDFILTER", "p3", "xs:date('2010-12-31')");
		s.row("PERIODINSTANTFILTER", "p4", "xs:date('2010-12-31')", "xs:time('10:00:00')");
		s.row("PERIODFOREVERFILTER", "p5");
		// Start is written as the boundary value start.
		s.row("PERIODINSTANTDURATIONFILTER", "p6", "Start", q(null, "v"));
		close();
		assertEquals("xfi:is-instant-period(.)", v("//pf:period[@id='p1']/@test"));
		assertEquals("xs:date('2010-01-01') xs:time('08:00:00')", v("concat(//pf:periodStart[@id='p2']/@date,' ',//pf:periodStart/@time)"));
		assertEquals("xs:date('2010-12-31') 0", v("concat(//pf:periodEnd[@id='p3']/@date,' ',count(//pf:periodEnd/@time))"));
		assertEquals("xs:date('2010-12-31') xs:time('10:00:00')", v("concat(//pf:periodInstant[@id='p4']/@date,' ',//pf:periodInstant/@time)"));
		assertEquals(1, count("//pf:forever[@id='p5']"));
		assertEquals("v start", v("concat(//pf:instantDuration[@id='p6']/@variable,' ',//pf:instantDuration/@boundary)"));
	}

	@Test
	public void relativeFilter() throws Exception {
		open();
		s.row("RELATIVEFILTER", "r1", q(null, "v"));
		close();
		assertEquals("v", v("//rf:relativeFilter[@id='r1']/@variable"));
	}

	@Test
	public void segmentAndScenarioFilters() throws Exception {
		open();
		s.row("SEGMENTFILTER", "s1", "count(*) = 0");
		// A scenario filter without an expression is still written, only without a test attribute.
		s.row("SCENARIOFILTER", "s2");
		close();
		assertEquals("count(*) = 0", v("//ssf:segment[@id='s1']/@test"));
		assertEquals(0, count("//ssf:scenario[@id='s2']/@test"));
		assertEquals(1, count("//ssf:scenario[@id='s2']"));
	}

	@Test
	public void tupleFilters() throws Exception {
		open();
		// Parent and ancestor take kind and value pairs: qname gives a qname child, xpath a
		// qnameExpression child.
		s.row("PARENTFILTER", "t1", "qname", q("t", "Assets"));
		s.row("ANCESTORFILTER", "t2", "xpath", "$a");
		s.row("SIBLINGFILTER", "t3", q(null, "v"));
		s.row("LOCATIONFILTER", "t4", q(null, "v"), "../*");
		close();
		assertEquals("t:Assets", v("//tf:parentFilter[@id='t1']/tf:parent/tf:qname"));
		assertEquals("$a", v("//tf:ancestorFilter[@id='t2']/tf:ancestor/tf:qnameExpression"));
		assertEquals("v", v("//tf:siblingFilter[@id='t3']/@variable"));
		assertEquals("v ../*", v("concat(//tf:locationFilter[@id='t4']/@variable,' ',//tf:locationFilter/@location)"));
	}

	@Test
	public void unitFilters() throws Exception {
		open();
		// iso4217 is not declared by open(), yet its namespace is found on the root, so this
		// prefix resolves without a NAMEDEF row.
		s.row("SINGLEMEASUREUNITFILTER", "u1", "qname", q("iso4217", "EUR"));
		s.row("GENERALUNITFILTER", "u2", "count(*) = 1");
		close();
		assertEquals("iso4217:EUR", v("//uf:singleMeasure[@id='u1']/uf:measure/uf:qname"));
		assertEquals("http://www.xbrl.org/2003/iso4217", v("/*/namespace::*[name()='iso4217']"));
		assertEquals("count(*) = 1", v("//uf:generalMeasures[@id='u2']/@test"));
	}

	@Test
	public void valueFilters() throws Exception {
		open();
		s.row("NILFILTER", "n1");
		// The precision value 4 goes into the minimum attribute.
		s.row("PRECISIONFILTER", "n2", "4");
		close();
		assertEquals(1, count("//vf:nil[@id='n1']"));
		assertEquals("4", v("//vf:precision[@id='n2']/@minimum"));
	}

	@Test
	public void aspectCoverFilter() throws Exception {
		open();
		// Aspects are a comma separated list read without regard to case or spaces, followed by
		// dimension and excludeDimension as kind and value pairs.
		s.row("ASPECTCOVERFILTER", "a1", "Period, non-XDT-segment", "qname", q("t", "Assets"), "xpath", "$dim");
		// With all listed, the cover holds all as its only child and concept is dropped, which the
		// count of 1 checks.
		s.row("ASPECTCOVERFILTER", "a2", "concept, all");
		close();
		assertEquals(2, count("//acf:aspectCover[@id='a1']/acf:aspect[.='period' or .='non-XDT-segment']"));
		assertEquals("t:Assets $dim", v("concat(//acf:aspectCover[@id='a1']/acf:dimension/acf:qname,' ',//acf:aspectCover[@id='a1']/acf:excludeDimension/acf:qnameExpression)"));
		assertEquals("all 1", v("concat(//acf:aspectCover[@id='a2']/acf:aspect,' ',count(//acf:aspectCover[@id='a2']/*))"));
	}

	// ---- variables, parameters, functions and formulas

	@Test
	public void factAndGeneralVariables() throws Exception {
		open();
		// The arguments after the id are bindAsSequence, fallbackValue, nils and matches.
		s.row("FACTVARIABLE", "v1", true, "0", false, true);
		// Blank, empty and null values leave their attributes out, so v2 keeps only id and
		// bindAsSequence, the two attributes without a namespace.
		s.row("FACTVARIABLE", "v2", false, " ", "", null);
		s.row("GENERALVARIABLE", "g1", "//xbrli:context", false);
		close();
		assertEquals("true 0 false true", v("concat(//variable:factVariable[@id='v1']/@bindAsSequence,' ',//*[@id='v1']/@fallbackValue,' ',//*[@id='v1']/@nils,' ',//*[@id='v1']/@matches)"));
		assertEquals("false 2", v("concat(//variable:factVariable[@id='v2']/@bindAsSequence,' ',count(//*[@id='v2']/@*[not(namespace-uri())]))"));
		assertEquals("//xbrli:context false", v("concat(//variable:generalVariable[@id='g1']/@select,' ',//variable:generalVariable/@bindAsSequence)"));
	}

	@Test
	public void parameterAndVariableArc() throws Exception {
		open();
		// The name comes from a prefix and local name, then select, required, and the as type from
		// another prefix and local name.
		s.row("PARAMETER", "p1", "my", "rate", "0.5", false, "xs", "decimal");
		// With only a name, p2 keeps just id and name.
		s.row("PARAMETER", "p2", null, "other");
		s.row("VALUEASSERTION", "a1", "dimensional", "$r gt 0", true);
		// The arc runs from assertion a1 to parameter p1 and carries the name r by which the
		// assertion's test uses it as $r.
		s.row("VARIABLEARC", null, "a1", "p1", null, "r");
		close();
		assertEquals("my:rate 0.5 false xs:decimal", v("concat(//variable:parameter[@id='p1']/@name,' ',//*[@id='p1']/@select,' ',//*[@id='p1']/@required,' ',//*[@id='p1']/@as)"));
		assertEquals("other 2", v("concat(//variable:parameter[@id='p2']/@name,' ',count(//*[@id='p2']/@*[not(namespace-uri())]))"));
		assertEquals("p1", to("a1", "variable:variableArc"));
		assertEquals("r http://xbrl.org/arcrole/2008/variable-set", v("concat(//variable:variableArc/@name,' ',//variable:variableArc/@xlink:arcrole)"));
	}

	@Test
	public void equalityDefinitionAndPrecondition() throws Exception {
		open();
		s.row("EQUALITYDEFINITION", "e1", "$a eq $b");
		s.row("PRECONDITION", "c1", "$p gt 0");
		close();
		assertEquals("$a eq $b", v("//variable:equalityDefinition[@id='e1']/@test"));
		assertEquals("$p gt 0", v("//variable:precondition[@id='c1']/@test"));
	}

	@Test
	public void function() throws Exception {
		open();
		s.at("Data", 30, 0, "xs:decimal");
		s.at("Data", 31, 0, "xs:string");
		s.at("Data", 32, 0, "END");
		// The input types are read from Data!A31, the spreadsheet row of index 30, so xs:decimal
		// and xs:string become inputs and END stops the list.
		s.row("FUNCTION", "fn", "my", "f", "xs:decimal", "Data!A31");
		close();
		assertEquals("my:f xs:decimal", v("concat(//variable:function[@id='fn']/@name,' ',//variable:function/@output)"));
		assertEquals("xs:decimal xs:string", v("concat(//variable:function/variable:input[1]/@type,' ',//variable:function/variable:input[2]/@type)"));
		// Only the two inputs are child elements; the output type is an attribute.
		assertEquals(2, count("//variable:function/*"));
	}

	@Test
	public void formula() throws Exception {
		open();
		s.row("CONCEPTASPECT", "c", "qname", q("t", "Assets"));
		// After the value come implicitFiltering false, the rounding kind Precision with 4, the
		// aspect list c and the source variable v; Precision becomes a precision element written
		// before aspects.
		s.row("FORMULA", "fo", "non-dimensional", "$v + 1", false, "Precision", "4", "c", q(null, "v"));
		// Without rounding or aspects the formula has no child elements.
		s.row("FORMULA", "fo2", "dimensional", "$v", true);
		close();
		String f = "//formula:formula[@id='fo']";
		assertEquals("$v + 1 non-dimensional false v", v("concat(" + f + "/@value,' '," + f + "/@aspectModel,' '," + f + "/@implicitFiltering,' '," + f + "/@source)"));
		assertEquals("precision aspects", children(f));
		assertEquals("4 t:Assets", v("concat(" + f + "/formula:precision,' '," + f + "/formula:aspects/formula:concept/formula:qname)"));
		assertEquals("", children("//formula:formula[@id='fo2']"));
	}

	// ---- aspect rules, seen in the formula that lists them

	private static final String A = "//formula:formula/formula:aspects/formula:";

	/**
	 * Adds formula fo with value 1 and the given comma separated ids in the aspects column,
	 * leaving the rounding columns null.
	 */
	private void formula(String aspects) {
		s.row("FORMULA", "fo", "dimensional", "1", true, null, null, aspects);
	}

	@Test
	public void conceptAndEntityIdentifierAspects() throws Exception {
		open();
		// The four nulls leave the columns in between empty, so v lands in the column read as the
		// concept rule's source.
		s.row("CONCEPTASPECT", "c", "xpath", "$c", null, null, null, null, q(null, "v"));
		s.row("ENTITYIDENTIFIERASPECT", "e", "'http://s'", "'12'");
		// Without a scheme only the value is written, which the count of 0 for scheme checks.
		s.row("ENTITYIDENTIFIERASPECT", "e2", null, "'13'");
		// Ids in the list may be separated with or without spaces.
		formula("c, e,e2");
		close();
		assertEquals("$c v", v("concat(" + A + "concept/formula:qnameExpression,' '," + A + "concept/@source)"));
		assertEquals("'http://s' '12' '13' 0", v("concat(" + A + "entityIdentifier[1]/@scheme,' '," + A + "entityIdentifier[1]/@value,' '," + A
				+ "entityIdentifier[2]/@value,' ',count(" + A + "entityIdentifier[2]/@scheme))"));
	}

	@Test
	public void periodAspects() throws Exception {
		open();
		// Forever is accepted in any case; instant takes one value and duration a start and an
		// end.
		s.row("PERIODASPECT", "p1", "Forever");
		s.row("PERIODASPECT", "p2", "instant", "$i");
		s.row("PERIODASPECT", "p3", "duration", "$s", "$e");
		formula("p1,p2,p3");
		close();
		assertEquals(1, count(A + "period[1]/formula:forever"));
		assertEquals("$i $s $e", v("concat(" + A + "period[2]/formula:instant/@value,' '," + A + "period[3]/formula:duration/@start,' '," + A + "period[3]/formula:duration/@end)"));
	}

	@Test
	public void unitAspect() throws Exception {
		open();
		// Measures are separate rows referred to by id: by QName, m1 is written with a source
		// attribute; by XPath, m2 with a measure attribute.
		s.row("UNITMEASURE", "m1", "qname", q(null, "v"));
		s.row("UNITMEASURE", "m2", "xpath", "QName('a','b')");
		// The first measure list multiplies and the second divides, and true sets augment; u2 with
		// one list gets only multiplyBy and no augment attribute.
		s.row("UNITASPECT", "u", "m1", "m2", true);
		s.row("UNITASPECT", "u2", "m2");
		formula("u,u2");
		close();
		assertEquals("true v QName('a','b')", v("concat(" + A + "unit[1]/@augment,' '," + A + "unit[1]/formula:multiplyBy/@source,' '," + A + "unit[1]/formula:divideBy/@measure)"));
		assertEquals("multiplyBy 0", v("concat(local-name(" + A + "unit[2]/*),' ',count(" + A + "unit[2]/@augment))"));
	}

	@Test
	public void occAspectsWithFragmentsAndAttributes() throws Exception {
		open();
		s.row("OCCEMPTYASPECT", "o1", "Segment");
		// root refers to the attribute at and the fragment leaf by id, both defined on earlier
		// rows, and comes out as my:root with my:code A1 and child my:leaf holding text.
		s.row("ATTRIBUTE", "at", "my", "code", null, "A1");
		s.row("FRAGMENT", "leaf", "my", "leaf", null, "text");
		s.row("FRAGMENT", "root", "my", "root", "at", null, "leaf");
		s.row("OCCFRAGMENTSASPECT", "o2", "scenario", "root");
		// The select expression is kept as written.
		s.row("OCCXPATHASPECT", "o3", "segment", "$v/../*");
		formula("o1,o2,o3");
		close();
		assertEquals("segment", v(A + "occEmpty/@occ"));
		assertEquals("scenario A1 text", v("concat(" + A + "occFragments/@occ,' '," + A + "occFragments/my:root/@my:code,' '," + A + "occFragments/my:root/my:leaf)"));
		assertEquals("segment $v/../*", v("concat(" + A + "occXpath/@occ,' '," + A + "occXpath/@select)"));
	}

	@Test
	public void dimensionAspects() throws Exception {
		open();
		// Fragment val holds 7 and serves as y3's typed value.
		s.row("FRAGMENT", "val", "my", "v", null, "7");
		s.row("EXPLICITDIMENSIONASPECT", "x1", q("t", "Assets"), "member", "qname", q("t", "Assets"));
		// Omit and omit are both accepted and written as an omit child.
		s.row("EXPLICITDIMENSIONASPECT", "x2", q("t", "Assets"), "Omit");
		s.row("TYPEDDIMENSIONASPECT", "y1", q("t", "Assets"), "omit");
		// A typed value is given either as an XPath expression or as a fragment id.
		s.row("TYPEDDIMENSIONASPECT", "y2", q("t", "Assets"), "xpath", "$v");
		s.row("TYPEDDIMENSIONASPECT", "y3", q("t", "Assets"), "value", "val");
		formula("x1,x2,y1,y2,y3");
		close();
		assertEquals("t:Assets t:Assets", v("concat(" + A + "explicitDimension[1]/@dimension,' '," + A + "explicitDimension[1]/formula:member/formula:qname)"));
		assertEquals("omit", children(A + "explicitDimension[2]"));
		assertEquals("t:Assets omit", v("concat(" + A + "typedDimension[1]/@dimension,' ',local-name(" + A + "typedDimension[1]/*))"));
		assertEquals("$v 7", v("concat(" + A + "typedDimension[2]/formula:xpath,' '," + A + "typedDimension[3]/formula:value/my:v)"));
	}

	// ---- assertions

	@Test
	public void valueAndExistenceAssertions() throws Exception {
		open();
		s.row("VALUEASSERTION", "va", "dimensional", "$v gt 0", false);
		// A null test leaves the existence assertion without a test attribute.
		s.row("EXISTENCEASSERTION", "ea", "non-dimensional", null, true);
		close();
		assertEquals("dimensional $v gt 0 false", v("concat(//va:valueAssertion[@id='va']/@aspectModel,' ',//va:valueAssertion/@test,' ',//va:valueAssertion/@implicitFiltering)"));
		assertEquals("non-dimensional true 0", v("concat(//ea:existenceAssertion[@id='ea']/@aspectModel,' ',//*[@id='ea']/@implicitFiltering,' ',count(//*[@id='ea']/@test))"));
	}

	@Test
	public void consistencyAssertionAndItsArcs() throws Exception {
		open();
		s.row("FORMULA", "fo", "dimensional", "$v", true);
		s.row("PARAMETER", "p", "my", "radius", "0.1");
		// Proportional or absolute decides which acceptance radius attribute holds the value, and
		// the last flag is strict, so ca has no absoluteAcceptanceRadius.
		s.row("CONSISTENCYASSERTION", "ca", "Proportional", "$r", true);
		s.row("CONSISTENCYASSERTION", "ca2", "absolute", "1000", false);
		// The formula arc is a generic gen:arc, while the parameter arc is a variable:variableArc
		// that carries the name r.
		s.row("CONSISTENCYASSERTIONFORMULAARC", null, "ca", "fo");
		s.row("CONSISTENCYASSERTIONPARAMETERARC", null, "ca", "p", null, "r");
		close();
		assertEquals("true $r 0", v("concat(//ca:consistencyAssertion[@id='ca']/@strict,' ',//*[@id='ca']/@proportionalAcceptanceRadius,' ',count(//*[@id='ca']/@absoluteAcceptanceRadius))"));
		assertEquals("false 1000", v("concat(//*[@id='ca2']/@strict,' ',//*[@id='ca2']/@absoluteAcceptanceRadius)"));
		assertEquals("fo", to("ca", "gen:arc"));
		assertEquals("http://xbrl.org/arcrole/2008/consistency-assertion-formula", v("//gen:arc/@xlink:arcrole"));
		assertEquals("p", to("ca", "variable:variableArc"));
		assertEquals("r http://xbrl.org/arcrole/2008/consistency-assertion-parameter", v("concat(//variable:variableArc/@name,' ',//variable:variableArc/@xlink:arcrole)"));
		// Both arcroles are declared in consistency-assertion.xsd, loaded by open().
		assertEquals(2, count("/link:linkbase/link:arcroleRef[contains(@xlink:href,'consistency-assertion.xsd#')]"));
	}

	@Test
	public void assertionSet() throws Exception {
		open();
		s.row("VALUEASSERTION", "va", "dimensional", "true()", true);
		s.row("ASSERTIONSET", "set");
		// The set is tied to its assertion by a generic arc with the assertion-set arcrole.
		s.row("ASSERTIONSETASSERIONARC", null, "set", "va");
		close();
		assertEquals(1, count("//validation:assertionSet[@id='set']"));
		assertEquals("va", to("set", "gen:arc"));
		assertEquals("http://xbrl.org/arcrole/2008/assertion-set", v("//gen:arc/@xlink:arcrole"));
	}

	// ---- custom function implementations and PACK

	@Test
	public void functionImplementation() throws Exception {
		open();
		// A function implementation runs from BOFUNCTION to EOFUNCTION, and INPUT, STEP and OUTPUT
		// rows inside become its children in row order.
		s.row("BOFUNCTION", "impl");
		s.row("INPUT", "my", "a");
		s.row("INPUT", "my", "b");
		// STEP takes a prefix, local name and expression, so names come out as my:a, my:b and
		// my:s.
		s.row("STEP", "my", "s", "$my:a * $my:b");
		s.row("OUTPUT", "$my:s + 1");
		s.row("EOFUNCTION");
		close();
		String i = "//cfi:implementation[@id='impl']/cfi:";
		assertEquals("input input step output", children("//cfi:implementation"));
		assertEquals("my:a my:b my:s $my:a * $my:b $my:s + 1", v("concat(" + i + "input[1]/@name,' '," + i + "input[2]/@name,' '," + i + "step/@name,' '," + i + "step,' '," + i + "output)"));
	}

	@Test
	public void pack() throws Exception {
		// Without open(), the sheet only writes out/t.xsd before packing.
		s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "out/t.xsd");
		s.row("EOT");
		// The row gives the name tax, the URI start, the zip file name and the directory whose
		// contents are packed.
		s.row("PACK", "tax", null, "http://example.com/", "p.zip", "out");
		s.run();
		ZipFile z = new ZipFile(new File(tmp.getRoot(), "p.zip"));
		try {
			// Entry names join directory and file with File.separator, and the cache properties
			// entry follows the packed file.
			assertEquals("[out" + File.separator + "t.xsd, xbrlCacheInfo.properties]", Collections.list(z.entries()).toString());
			Properties p = new Properties();
			// The properties entry records the name and URI start from the row.
			p.load(z.getInputStream(z.getEntry("xbrlCacheInfo.properties")));
			assertEquals("tax http://example.com/", p.getProperty("name") + " " + p.getProperty("uriStartString"));
		} finally {
			z.close();
		}
	}

	// ---- rules and error paths

	@Test
	public void resourcesNeedAGenericLinkAndUniqueIds() throws Exception {
		open();
		s.row("FACTVARIABLE", "v1", true);
		// The second v1 is rejected as a duplicate, so v1 keeps bindAsSequence true.
		s.row("FACTVARIABLE", "v1", false);
		// An empty id writes a variable with no id attribute, so two factVariable elements remain.
		s.row("FACTVARIABLE", "", false);
		// Between EOGENLINK and BOGENLINK no generic link is open, so the next two rows are logged
		// and not written.
		s.row("EOGENLINK");
		s.row("GENERALFILTER", "g", "true()");
		s.row("CONCEPTASPECT", "c", "xpath", "$c");
		s.row("BOGENLINK", "http://www.xbrl.org/2003/role/link");
		close();
		assertEquals("true false", v("concat(//variable:factVariable[@id='v1']/@bindAsSequence,' ',//variable:factVariable[not(@id)]/@bindAsSequence)"));
		assertEquals(2, count("//variable:factVariable"));
		logged("FACTVARIABLE: Duplicate resource id 'v1'");
		logged("GENERALFILTER: Can only exist inside a generic linkbase");
		logged("CONCEPTASPECT: Can only exist inside a generic linkbase");
		assertEquals(0, count("//gf:general"));
	}

	@Test
	public void arcsNeedTheirArcroleSchemasAndBothEnds() throws Exception {
		open(false);
		// open(false) fills rows 4 to 9, so these rows are 10 to 20, as the cited B19 and B20
		// confirm.
		s.row("FACTVARIABLE", "v", true);
		s.row("BOOLEANFILTER", "b", "and");
		s.row("VALUEASSERTION", "va", "dimensional", "true()", true);
		s.row("ASSERTIONSET", "set");
		// The variable-set arcrole is also not found without the LOAD rows.
		s.row("VARIABLEARC", null, "va", "v", null, "v");
		// From boolean filter b the arc needs the boolean-filter arcrole, whose schema is not
		// loaded.
		s.row("VARIABLEFILTERARC", null, "b", "v", false, false);
		s.row("ASSERTIONSETASSERIONARC", null, "set", "va");
		s.row("CONSISTENCYASSERTIONFORMULAARC", null, "va", "va");
		// An unknown target id is reported against parameter 3, the target cell.
		s.row("VARIABLEFILTERARC", null, "v", "nosuch", false, false);
		// perhaps is not a boolean, so column F of row 19 cannot be read; the null flag on row 20
		// fails the same way.
		s.row("VARIABLEFILTERARC", null, "v", "b", "perhaps", false);
		s.row("VARIABLESETFILTERARC", null, "va", "b", null);
		close();
		logged("VARIABLEARC: Cannot find arcrole Type http://xbrl.org/arcrole/2008/variable-set in the DTS");
		logged("VARIABLEFILTERARC: Cannot find arcrole Type http://xbrl.org/arcrole/2008/boolean-filter");
		logged("ASSERTIONSETASSERIONARC: Cannot find arcrole Type http://xbrl.org/arcrole/2008/assertion-set");
		logged("CONSISTENCYASSERTIONFORMULAARC: Cannot find arcrole Type");
		logged("Relationship target element not found. Review the content of parameter 3 nosuch");
		logged("B19 VARIABLEFILTERARC: Cannot read parameter at Instructions!F19");
		logged("B20 VARIABLESETFILTERARC: Cannot read parameter at Instructions!F20");
		// Every arc row fails, so no arc of any kind is written.
		assertEquals(0, count("//*[@xlink:type='arc']"));
	}

	@Test
	public void filtersRejectWrongOrMissingValues() throws Exception {
		open();
		// Rows 14 to 26, each logged with its row and cell; every filter with id f is rejected.
		s.row("CONCEPTPERIODTYPEFILTER", "f", "monthly");
		s.row("CONCEPTBALANCEFILTER", "f", "nothing");
		s.row("CONCEPTNAMEFILTER", "f", "qname", q("t", "Nosuch"));
		// Without the strict flag, column F of row 17 is missing.
		s.row("CONCEPTDATATYPEFILTER", "f", "qname", q("xbrli", "stringItemType"));
		s.row("CONCEPTRELATIONFILTER", "f", "xpath", "$c", "string", "http://r", "string", "http://a", "sideways");
		s.row("MATCHFILTER", "f", "colour", q(null, "v"));
		s.row("PERIODINSTANTDURATIONFILTER", "f", "middle", q(null, "v"));
		// A blank date cannot be read at D21.
		s.row("PERIODSTARTFILTER", "f", " ", "xs:time('00:00:00')");
		// With only the value, the scheme at E22 is missing.
		s.row("SPECIFICENTITYIDENTIFIERFILTER", "f", "'1'");
		s.row("GENERALFILTER", "f");
		s.row("LOCATIONFILTER", "f", q(null, "v"));
		s.row("ASPECTCOVERFILTER", "f", "colour");
		// With an axis but null link role and arcrole, the arcrole is reported missing; d is still
		// written, holding only its dimension.
		s.row("EXPLICITDIMENSIONFILTER", "d", "qname", q("t", "Assets"), "member", q("t", "Assets"), null, null, "child");
		close();
		// d is the only element the link holds.
		assertEquals("explicitDimension", children("//gen:link"));
		assertEquals("dimension", children("//df:explicitDimension"));
		for (String m : new String[] { "B14 CONCEPTPERIODTYPEFILTER: invalid value", "B15 CONCEPTBALANCEFILTER: invalid value", "Concept 't:Nosuch' not found",
				"B17 CONCEPTDATATYPEFILTER: cell not found (Column) at Instructions!F17", "B18 CONCEPTRELATIONFILTER: reading axis: axis value 'sideways'",
				"B19 MATCHFILTER: unrecognized filter type colour", "B20 PERIODINSTANTDURATIONFILTER: unrecognized filter type middle",
				"B21 PERIODSTARTFILTER: Cannot read XPath expression at Instructions!D21", "B22 SPECIFICENTITYIDENTIFIERFILTER: Cannot read XPath expression at Instructions!E22",
				"B23 GENERALFILTER: Cannot read", "B24 LOCATIONFILTER: Cannot read XPath expression at Instructions!E24", "B25 ASPECTCOVERFILTER: No aspects defined",
				"B26 EXPLICITDIMENSIONFILTER: arcrole value is missing" }) {
			logged(m);
		}
	}

	@Test
	public void formulaAndAspectRuleErrors() throws Exception {
		open();
		// Row 14 defines p; row 15 reuses p and is rejected, so p stays forever.
		s.row("PERIODASPECT", "p", "forever");
		s.row("PERIODASPECT", "p", "instant", "$i");
		s.row("PERIODASPECT", "q", "sometimes");
		s.row("EXPLICITDIMENSIONASPECT", "x", q("t", "Assets"), "keep");
		s.row("TYPEDDIMENSIONASPECT", "y", q("t", "Assets"), "value", " ");
		s.row("OCCEMPTYASPECT", "o", "context");
		s.row("UNITMEASURE", "m", "xpath", "QName('a','b')");
		// u keeps m, the one defined measure, as its only child, and nosuch is logged.
		s.row("UNITASPECT", "u", "m, nosuch");
		// fr names a child fragment that is not defined, so my:a is written empty, which the count
		// of 0 checks.
		s.row("FRAGMENT", "fr", "my", "a", null, null, "nosuch");
		s.row("OCCFRAGMENTSASPECT", "o2", "segment", "fr");
		// digits at G24 is not a rounding kind and f2's blank value fails at E25; neither formula
		// is written, so f3 comes first.
		s.row("FORMULA", "f1", "dimensional", "1", true, "digits", "2");
		s.row("FORMULA", "f2", "dimensional", " ", true);
		// Of the seven ids, q is undefined and x, y and o failed on their own rows, so f3 keeps
		// period, unit and occFragments.
		s.row("FORMULA", "f3", "dimensional", "1", true, null, null, "p, q, x, y, o, u, o2");
		// Aspect ids are looked up in the current generic link: after a new link is opened, f4
		// cannot find p from the earlier one and is written with no children.
		s.row("EOGENLINK");
		s.row("BOGENLINK", "http://www.xbrl.org/2003/role/link");
		s.row("FORMULA", "f4", "dimensional", "1", true, null, null, "p");
		close();
		assertEquals("f3 f4", v("concat(//formula:formula[1]/@id,' ',//formula:formula[2]/@id)"));
		assertEquals("period unit occFragments", children("//formula:formula[@id='f3']/formula:aspects"));
		assertEquals("forever", children(A + "period"));
		assertEquals("1 0", v("concat(count(" + A + "unit/*),' ',count(" + A + "occFragments/my:a/*))"));
		assertEquals(0, count("//formula:formula[@id='f4']/*"));
		for (String m : new String[] { "B15 PERIODASPECT: Duplicate aspect identifier", "B16 PERIODASPECT: The value sometimes is an unrecognized type",
				"B17 EXPLICITDIMENSIONASPECT: cannot read variable name at Instructions!D17 error is Unrecognized type 'keep'",
				"B18 TYPEDDIMENSIONASPECT: cannot read variable name at Instructions!D18 error is No children list", "B19 OCCEMPTYASPECT: context is an unrecognized value",
				"B21 UNITASPECT: measure identifier nosuch refers to an undefined measure", "B22 FRAGMENT: Fragment with identifier nosuch not found",
				"B24 FORMULA: Cannot process value at Instructions!G24", "B25 FORMULA: Cannot read XPath expression at Instructions!E25",
				"B26 FORMULA: Cannot find an aspect definition with aspect identifier q", "B29 FORMULA: Cannot find an aspect definition with aspect identifier p" }) {
			logged(m);
		}
	}

	@Test
	public void functionImplementationBlocks() throws Exception {
		open();
		// INPUT and EOFUNCTION outside a block are logged as missing BOFUNCTION.
		s.row("INPUT", "my", "a");
		s.row("EOFUNCTION");
		s.row("BOFUNCTION", "i1");
		s.row("OUTPUT", "1");
		// A BOFUNCTION inside the open i1 block is rejected, citing B16 where i1 began; no block
		// is open afterwards, so the STEP at row 19 and EOFUNCTION at row 20 are rejected, while
		// i1 is still written with its output.
		s.row("BOFUNCTION", "i2");
		s.row("STEP", "my", "s", "2");
		s.row("EOFUNCTION");
		close();
		assertEquals("i1 output", v("//cfi:implementation/@id") + " " + children("//cfi:implementation"));
		logged("B14 INPUT: missing BOFUNCTION");
		logged("B15 EOFUNCTION: missing BOFUNCTION");
		logged("B18 BOFUNCTION: Cannot start a function implementation inside another function implementation. Please close function implementation started at cell Instructions!B16");
		logged("B19 STEP: missing BOFUNCTION");
		logged("B20 EOFUNCTION: missing BOFUNCTION");
	}

	@Test
	public void packNeedsAZipNameAndADirectory() throws Exception {
		s = new Sheet(tmp.getRoot());
		// Without open(), this PACK is row 4, so the missing zip name in column F is logged at F4.
		s.row("PACK", "tax", null, "http://example.com/");
		// A directory that does not exist is logged by name.
		s.row("PACK", null, null, null, "p.zip", "nosuch");
		s.run();
		logged("Error reading zipFileName parameter at cell Instructions!F4");
		logged("nosuch' is not a directory");
	}
}
