package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table Linkbase 1.0 resources and arcs, table actions and open filters, render hints, auto-fill, linked lists and
 * property sets, each written into a generic link of t-lb.xml.
 */
public class TableTest {
	static final String TABLE_ARCROLE = "http://xbrl.org/arcrole/2014/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] NS = {
			"table", "http://xbrl.org/2014/table",
			"xsi", "http://www.w3.org/2001/XMLSchema-instance",
			"xlink", "http://www.w3.org/1999/xlink",
			"gen", "http://xbrl.org/2008/generic",
			"link", "http://www.xbrl.org/2003/linkbase",
			"formula", "http://xbrl.org/2008/formula",
			"variable", "http://xbrl.org/2008/variable",
			"cf", "http://xbrl.org/2008/filter/concept",
			"ex", "http://example.com/ex",
			"rs", "http://www.reportingstandard.com/2017/RSTable",
			"rh", "http://www.reportingstandard.com/2014/RSRenderingHints",
			"af", "http://www.reportingstandard.com/2014/RSAutoFill",
			"ll", "http://www.reportingstandard.com/2014/LinkedLists",
			"ap", "http://www.reportingstandard.com/2014/AppProperties",
			"xml", "http://www.w3.org/XML/1998/namespace",
			"tp", "http://xbrl.org/2016/taxonomy-package",
			"cat", "urn:oasis:names:tc:entity:xmlns:xml:catalog" };

	/** An XPath over the prefixes above. */
	static String v(Node n, String xpath) throws Exception {
		return xpath().evaluate(xpath, n);
	}

	/** The local names (names set) or texts of the nodes selected, joined by blanks. */
	static String join(Node n, String xpath, boolean names) throws Exception {
		NodeList l = (NodeList) xpath().evaluate(xpath, n, XPathConstants.NODESET);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getLength(); i++) {
			sb.append(i > 0 ? " " : "").append(names ? l.item(i).getLocalName() : l.item(i).getTextContent());
		}
		return sb.toString();
	}

	private static XPath xpath() {
		return Sheet.xpath(NS);
	}

	/** The label of the resource with the id, for following arcs. */
	static String label(Document d, String id) throws Exception {
		return v(d, "//*[@id='" + id + "']/@xlink:label");
	}

	/** The arcrole of the arc (element name) from one resource to another, both given by id. */
	static String arc(Document d, String name, String from, String to) throws Exception {
		return v(d, "//" + name + "[@xlink:from='" + label(d, from) + "'][@xlink:to='" + label(d, to) + "']/@xlink:arcrole");
	}

	/**
	 * A sheet up to an open generic link in t-lb.xml: schema t.xsd with concepts t:Assets and t:Dim, the table schema
	 * loaded (when table is set), prefixes ex, gen and ll declared, the schema rows given (ROLE, ARCROLE...) before the linkbase.
	 */
	static Sheet open(java.io.File dir, boolean table, Object[]... schemaRows) {
		Sheet s = new Sheet(dir);
		s.row("NAMEDEF", "http://example.com/ex", "ex");
		s.row("NAMEDEF", "http://xbrl.org/2008/generic", "gen");
		s.row("NAMEDEF", "http://www.reportingstandard.com/2014/LinkedLists", "ll");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		if (table) {
			s.row("LOAD", null, null, "http://www.xbrl.org/2014/table.xsd");
			s.row("LOAD", null, null, "http://www.xbrl.org/2005/xbrldt-2005.xsd");
		}
		s.row("CONCEPTS", null, null, null, "Concepts!A2");
		for (Object[] r : schemaRows) {
			s.row(r);
		}
		s.row("BOL", null, null, "t-lb.xml");
		s.row("BOGENLINK", "http://www.xbrl.org/2003/role/link");
		s.at("Concepts", 1, 0, "t", "Assets", "t_Assets", "xbrli:monetaryItemType", "xbrli:item", "debit", "instant", "false", "true", "Assets");
		s.at("Concepts", 2, 0, "t", "Dim", "t_Dim", "xbrli:stringItemType", "xbrldt:dimensionItem", null, "duration", "true", "true", "Dim");
		s.at("Concepts", 3, 0, "END");
		s.at("Data", 0, 0, "t", "Assets");
		s.at("Data", 1, 0, "link", "presentationLink");
		return s;
	}

	static Document close(Sheet s) throws Exception {
		s.row("EOGENLINK");
		s.row("EOL");
		s.row("EOT");
		s.run();
		return s.xml("t-lb.xml");
	}

	@Test
	public void tableWithTwoBreakdownsAndRuleNode() throws Exception {
		Sheet s = open(tmp.getRoot(), true);
		s.row("TABLE", "tab", "children-first", "Attrs!A1");
		s.row("BREAKDOWN", "bx", null);
		s.row("BREAKDOWN", "by", "parent-first");
		s.row("CONCEPTASPECT", "a1", "qname", "Data!A1");
		s.row("RULENODE", "rn", "sel", "children-first", true, null, "Rules!A1");
		s.row("PARAMETER", "par", "ex", "p");
		s.row("CONCEPTNAMEFILTER", "cnf", "qname", "Data!A1");
		s.row("TABLEBREAKDOWNARC", null, "tab", "bx", 1, "x");
		s.row("TABLEBREAKDOWNARC", null, "tab", "by", 2, "Y");
		s.row("BREAKDOWNTREEARC", null, "bx", "rn", 1);
		s.row("TABLEPARAMETERARC", null, "tab", "par", 1, "ex", "q");
		s.row("TABLEFILTERARC", null, "tab", "cnf", false);
		s.at("Attrs", 0, 0, "ex", "note", "STRING", "hello");
		s.at("Attrs", 1, 0, "END");
		s.at("Rules", 0, 0, "aspects", "a1");
		s.at("Rules", 1, 0, "ruleset", "r1", "a1");
		s.at("Rules", 2, 0, "end");
		Document d = close(s);
		assertTrue(s.log.toString(), !s.logged("ERROR"));
		assertEquals("children-first", v(d, "//table:table[@id='tab']/@parentChildOrder"));
		assertEquals("hello", v(d, "//table:table/@ex:note"));
		assertEquals("", v(d, "//table:breakdown[@id='by']/@parentChildOrder"));
		assertEquals("true|sel|children-first|", v(d, "concat(//table:ruleNode/@abstract,'|',//table:ruleNode/@tagSelector,'|',"
				+ "//table:ruleNode/@parentChildOrder,'|',//table:ruleNode/@merge)"));
		assertEquals("t:Assets", v(d, "//table:ruleNode/formula:concept/formula:qname"));
		assertEquals("t:Assets", v(d, "//table:ruleNode/table:ruleSet[@tag='r1']/formula:concept/formula:qname"));
		assertEquals(TABLE_ARCROLE + "table-breakdown", arc(d, "table:tableBreakdownArc", "tab", "bx"));
		assertEquals("x|", v(d, "concat(//table:tableBreakdownArc[@xlink:to='" + label(d, "bx") + "']/@axis,'|',"
				+ "//table:tableBreakdownArc[@xlink:to='" + label(d, "bx") + "']/@order)"));
		assertEquals("y2", v(d, "concat(//table:tableBreakdownArc[@xlink:to='" + label(d, "by") + "']/@axis,"
				+ "//table:tableBreakdownArc[@xlink:to='" + label(d, "by") + "']/@order)"));
		assertEquals(TABLE_ARCROLE + "breakdown-tree", arc(d, "table:breakdownTreeArc", "bx", "rn"));
		assertEquals(TABLE_ARCROLE + "table-parameter", arc(d, "table:tableParameterArc", "tab", "par"));
		assertEquals("ex:q", v(d, "//table:tableParameterArc/@name"));
		assertEquals(TABLE_ARCROLE + "table-filter", arc(d, "table:tableFilterArc", "tab", "cnf"));
		assertEquals("false", v(d, "//table:tableFilterArc/@complement"));
		assertTrue(v(d, "/*/@xsi:schemaLocation").contains("http://xbrl.org/2014/table http://www.xbrl.org/2014/table.xsd"));
	}

	@Test
	public void relationshipAndAspectNodes() throws Exception {
		Sheet s = open(tmp.getRoot(), true);
		s.row("CONCEPTRELATIONSHIPNODE", "crn", null, null, "qname", "Data!A1", "string", "http://www.xbrl.org/2003/role/link", "string",
				"descendant", "number", 2, "string", "http://www.xbrl.org/2003/arcrole/parent-child", "qname", "Data!A2", "xpath", "'link:presentationArc'");
		s.row("DIMENSIONRELATIONSHIPNODE", "drn", "s", null, "xpath", "$src", "xpath", "$role", null, null, "xpath", "$g", "t", "Dim");
		s.row("ASPECTNODE", "an", null, "d", "t", "Dim", true);
		s.row("ASPECTNODE", "an2", null, "P");
		s.row("RULENODE", "rn", null, null, false, true, null);
		s.row("CONCEPTNAMEFILTER", "cnf", "qname", "Data!A1");
		s.row("SUBTREEARC", null, "rn", "crn", 3);
		s.row("SUBTREEARC", null, "rn", "drn", 4);
		s.row("ASPECTNODEFILTERARC", null, "an", "cnf", true);
		s.row("ASPECTNODEFILTERARC", null, "an2", "cnf");
		Document d = close(s);
		assertTrue(s.log.toString(), !s.logged("ERROR"));
		assertEquals("relationshipSource linkrole arcrole formulaAxis generations linkname arcnameExpression",
				join(d, "//table:conceptRelationshipNode/*", true));
		assertEquals("t:Assets http://www.xbrl.org/2003/role/link http://www.xbrl.org/2003/arcrole/parent-child descendant 2"
				+ " link:presentationLink 'link:presentationArc'", join(d, "//table:conceptRelationshipNode/*", false));
		assertEquals("relationshipSourceExpression linkroleExpression dimension generationsExpression",
				join(d, "//table:dimensionRelationshipNode/*", true));
		assertEquals("t:Dim", v(d, "//table:dimensionRelationshipNode/table:dimension"));
		assertEquals("s", v(d, "//table:dimensionRelationshipNode/@tagSelector"));
		assertEquals("t:Dim true", v(d, "concat(//table:aspectNode[@id='an']/table:dimensionAspect, ' ', "
				+ "//table:aspectNode[@id='an']/table:dimensionAspect/@includeUnreportedValue)"));
		assertEquals(1, Sheet.select(d, "//*[@id='an2']/*[local-name()='periodAspect']").getLength());
		assertEquals("true", v(d, "//table:ruleNode/@merge"));
		assertEquals("", v(d, "//table:ruleNode/@abstract"));
		assertEquals(TABLE_ARCROLE + "definition-node-subtree", arc(d, "table:definitionNodeSubtreeArc", "rn", "crn"));
		assertEquals("4", v(d, "//table:definitionNodeSubtreeArc[@xlink:to='" + label(d, "drn") + "']/@order"));
		assertEquals(TABLE_ARCROLE + "aspect-node-filter", arc(d, "table:aspectNodeFilterArc", "an", "cnf"));
		assertEquals("true", v(d, "//table:aspectNodeFilterArc[@xlink:from='" + label(d, "an") + "']/@complement"));
		assertEquals("", v(d, "//table:aspectNodeFilterArc[@xlink:from='" + label(d, "an2") + "']/@complement"));
	}

	static final Object[] ROLE_R1 = { "ROLE", "r1", "gen:link", "http://example.com/role/r1", "Role one" };
	static final Object[] ARCROLE_HINTS = { "ARCROLE", "rh", "gen:arc", "http://reportingstandard.com/arcrole/2014/role-hints", "Hints", "any" };
	static final Object[] ARCROLE_LIST = { "ARCROLE", "ll", "ll:linkedlistArc", "http://reportingstandard.com/arcrole/2014/linked-list", "Lists", "any" };

	@Test
	public void tableActionAndOpenFilter() throws Exception {
		Sheet s = open(tmp.getRoot(), false);
		s.row("TABLEACTION", "act", "show", "click, change;load", "$a", "src", "tgt");
		s.row("TABLEOPENFILTER", "of", null, "false", "$f");
		Document d = close(s);
		assertEquals("show|click change load|$a|src|tgt", v(d, "concat(//rs:action[@id='act']/@action,'|',//rs:action/@event,'|',"
				+ "//rs:action/@expression,'|',//rs:action/@source,'|',//rs:action/@target)"));
		assertEquals("$f false", v(d, "concat(//rs:openFilter[@id='of']/@expression,' ',//rs:openFilter/@close)"));
		assertTrue(v(d, "/*/@xsi:schemaLocation").contains("http://www.reportingstandard.com/2017/RSTable http://www.reportingstandard.com/2017/RSTable.xsd"));
	}

	@Test
	public void renderHints() throws Exception {
		Sheet s = open(tmp.getRoot(), false, ROLE_R1, ARCROLE_HINTS);
		s.row("RENDHINTS", "hint", "http://example.com/role/r1", " Dimensional ", true, "Grid!A1", "Data!A1");
		s.at("Grid", 0, 0, "t", "Dim", "t", "Assets", "END");
		s.at("Grid", 1, 0, "t", "Assets", "END");
		s.at("Grid", 2, 0, "END");
		Document d = close(s);
		assertTrue(s.log.toString(), !s.logged("ERROR"));
		assertEquals("2 true t:Assets", v(d, "concat(//rh:renderHints[@id='hint']/@viewMode,' ',//rh:renderHints/@preferred,' ',//rh:renderHints/rh:primary)"));
		assertEquals("t:Dim t:Assets t:Assets", join(d, "//rh:renderHints/rh:dimension", false));
		assertEquals("x1 x2 y1", v(d, "concat(//rh:dimension[1]/@axis,//rh:dimension[1]/@index,' ',//rh:dimension[2]/@axis,"
				+ "//rh:dimension[2]/@index,' ',//rh:dimension[3]/@axis,//rh:dimension[3]/@index)"));
		String loc = v(d, "//gen:arc[@xlink:arcrole='http://reportingstandard.com/arcrole/2014/role-hints'][@xlink:to='" + label(d, "hint") + "']/@xlink:from");
		assertEquals("t.xsd#r1", v(d, "//link:loc[@xlink:label='" + loc + "']/@xlink:href"));
	}

	@Test
	public void autoFill() throws Exception {
		Sheet s = open(tmp.getRoot(), false);
		s.row("AUTOFILL", "af", null, "//t:Assets");
		Document d = close(s);
		assertEquals("//t:Assets", v(d, "//af:autoFill[@id='af']/@expression"));
		assertTrue(v(d, "/*/@xsi:schemaLocation").contains("http://www.reportingstandard.com/2014/RSAutoFill http://www.reportingstandard.com/2014/RSAutoFill.xsd"));
	}

	@Test
	public void linkedList() throws Exception {
		Sheet s = open(tmp.getRoot(), false, ARCROLE_LIST);
		s.row("AUTOFILL", "a", null, "1");
		s.row("AUTOFILL", "b", null, "2");
		s.row("LINKEDLIST", null, "a", "b", "^c.*");
		Document d = close(s);
		assertEquals("http://reportingstandard.com/arcrole/2014/linked-list", arc(d, "ll:linkedlistArc", "a", "b"));
		assertEquals("^c.*", v(d, "//ll:linkedlistArc/@filter"));
		assertEquals("ll:linkedlistArc", v(s.xml("t.xsd"), "//link:arcroleType[@id='ll']/link:usedOn"));
		assertEquals("t.xsd#ll", v(d, "//link:arcroleRef[@arcroleURI='http://reportingstandard.com/arcrole/2014/linked-list']/@xlink:href"));
	}

	@Test
	public void propertySet() throws Exception {
		Sheet s = open(tmp.getRoot(), false);
		s.row("PROPERTYSET", "ps", null, null, "Props!A1");
		s.at("Props", 0, 0, "k1", "v1");
		s.at("Props", 1, 0, "k2", "two words");
		s.at("Props", 2, 0, "End");
		s.at("Props", 3, 0, "k3", "after end");
		Document d = close(s);
		assertEquals("k1=v1 k2=two words", v(d, "concat(//ap:propertySet[@id='ps']/ap:property[1]/@key,'=',//ap:property[1]/@value,' ',"
				+ "//ap:property[2]/@key,'=',//ap:property[2]/@value)"));
		assertEquals(2, Sheet.select(d, "//*[local-name()='property']").getLength());
	}

	@Test
	public void tableValuesThatAreRejected() throws Exception {
		Sheet s = open(tmp.getRoot(), true);
		s.row("TABLE", "tab", "sideways");
		s.row("BREAKDOWN", "b", "upwards");
		s.row("RULENODE", "r1", null, "children-last", "maybe", null);
		s.row("ASPECTNODE", "a1", null, "X");
		s.row("TABLEBREAKDOWNARC", null, "tab", "b", 1, "w");
		s.row("TABLEFILTERARC", null, "tab", "b", "perhaps");
		s.row("ASPECTNODEFILTERARC", null, "tab", "b", "perhaps");
		Document d = close(s);
		assertTrue(s.log.toString(), s.logged("WARN TABLE: Unrecognized value for parentChildOrder attribute at:Instructions!D13"));
		assertTrue(s.logged("WARN BREAKDOWN: Unrecognized value for parentChildOrder attribute at:Instructions!D14"));
		assertEquals("", v(d, "//table:table/@parentChildOrder") + v(d, "//table:breakdown/@parentChildOrder"));
		assertTrue(s.logged("RULENODE: Unrecognized value for parentChildOrder"));
		assertTrue(s.logged("RULENODE: Cannot read value of the abstract rule node (boolean value) at Instructions!F15"));
		assertTrue(s.logged("ASPECTNODE: Value of the aspect node type at Instructions!E16 is 'X'"));
		assertTrue(s.logged("TABLEBREAKDOWNARC: Cannot read axis at Instructions!G17"));
		assertTrue(s.logged("TABLEFILTERARC: Cannot read the value of the complement attribute at Instructions!F18"));
		assertEquals("table breakdown aspectNodeFilterArc", join(d, "//gen:link/*", true));
		// a complement that is not a boolean is taken as false on an aspect node filter arc
		assertEquals("", v(d, "//table:aspectNodeFilterArc/@complement"));
	}

	@Test
	public void tableCellsLeftEmptyAndReferencesToNothing() throws Exception {
		Sheet s = open(tmp.getRoot(), true);
		s.row("TABLE", "tab");
		s.row("TABLE", "tab");
		s.row("RULENODE", "rn", null, null, null, null, "Rules!A1");
		s.row("ASPECTNODE", "an", null, "D", "t");
		s.row("ASPECTNODE", "an2");
		s.row("CONCEPTRELATIONSHIPNODE", "crn", null, null, "qname", "Data!A1");
		s.row("DIMENSIONRELATIONSHIPNODE", "drn", null, null, "qname", "Data!A1");
		s.row("TABLEBREAKDOWNARC", null, "tab", "rn", 1);
		s.row("TABLEPARAMETERARC", null, "tab", "rn", 1);
		s.row("BREAKDOWNTREEARC", null, "tab", "nothing", 1);
		s.row("SUBTREEARC", null, "nothing", "rn", 1);
		s.row("SUBTREEARC", null, "rn", "tab", null);
		s.at("Rules", 0, 0, "RuleSet", "r1", "nosuch, ");
		s.at("Rules", 1, 0, "other");
		Document d = close(s);
		assertTrue(s.log.toString(), s.logged("TABLE: Duplicate resource id 'tab' within the same linkbase"));
		assertTrue(s.logged("RULENODE: Cannot find an aspect definition with aspect identifier nosuch"));
		assertTrue(s.logged("RULENODE: Cannot read token at Rules!A3"));
		assertTrue(s.logged("ASPECTNODE: Cannot read dimension value at Instructions!G16"));
		assertTrue(s.logged("ASPECTNODE: Cannot read value of the aspect node type at Instructions!E17"));
		assertTrue(s.logged("ERROR Instructions!B18 CONCEPTRELATIONSHIPNODE: "));
		assertTrue(s.logged("ERROR Instructions!B19 DIMENSIONRELATIONSHIPNODE: "));
		assertTrue(s.logged("TABLEBREAKDOWNARC: Cannot read axis at Instructions!G20"));
		assertTrue(s.logged("TABLEPARAMETERARC: Cannot read variable name at Instructions!G21"));
		assertTrue(s.logged("BREAKDOWNTREEARC: Relationship target element not found. Review the content of parameter 3 nothing"));
		assertTrue(s.logged("SUBTREEARC: Relationship source element not found. Review the content of parameter 2 nothing"));
		assertTrue(s.logged("SUBTREEARC: Cannot read parameter at:Instructions!F24 the relationship order value"));
		// the rule set keeps its tag, without the aspect that does not exist
		assertEquals("table ruleNode", join(d, "//gen:link/*", true));
		assertEquals("r1 0", v(d, "concat(//table:ruleSet/@tag,' ',count(//table:ruleSet/*))"));
	}

	@Test
	public void tableArcsNeedTheTableSchemaAndResourcesAGenericLink() throws Exception {
		Sheet s = open(tmp.getRoot(), false);
		s.row("TABLE", "tab");
		s.row("BREAKDOWN", "bx");
		s.row("TABLEBREAKDOWNARC", null, "tab", "bx", 1, "x");
		s.row("EOGENLINK");
		s.row("BREAKDOWN", "by");
		s.row("BOGENLINK", "http://www.xbrl.org/2003/role/link");
		Document d = close(s);
		assertTrue(s.log.toString(), s.logged("TABLEBREAKDOWNARC: Cannot find arcrole Type http://xbrl.org/arcrole/2014/table-breakdown in the DTS"));
		assertTrue(s.logged("BREAKDOWN: Can only exist inside a generic linkbase"));
		assertEquals("table breakdown", join(d, "//gen:link/*", true));
		assertTrue(v(d, "/*/@xsi:schemaLocation").contains("http://www.xbrl.org/2014/table.xsd"));
	}

	@Test
	public void vendorResourcesThatAreRejected() throws Exception {
		Sheet s = open(tmp.getRoot(), false, ROLE_R1);
		s.row("RENDHINTS", "h1", "http://example.com/role/none", "form", false, "Grid!A1");
		s.row("RENDHINTS", "h2", "http://example.com/role/r1", "fancy", false, "Grid!A1");
		s.row("RENDHINTS", "h3", "http://example.com/role/r1", "traditional", "no", "Grid!A1");
		s.row("RENDHINTS", "h4", "http://example.com/role/r1", "form", false, "Grid!A1");
		s.row("LINKEDLIST", null, "h4", "h4", ".*");
		s.row("TABLEACTION", "act", "show", "click", "$a", "src");
		s.row("TABLEOPENFILTER", "of1", null, null, "$f");
		s.row("TABLEOPENFILTER", "of2", null, "", "$f");
		s.row("AUTOFILL", "af");
		s.row("PROPERTYSET", "ps", null, null, "Props!A1");
		s.row("PROPERTYSET", "ps2", null, null, "nowhere");
		s.at("Grid", 0, 0, "END", null, "END", null, "END");
		s.at("Props", 0, 0, "k1");
		s.at("Props", 1, 0, "k2", "v2");
		Document d = close(s);
		assertTrue(s.log.toString(), s.logged("RENDHINTS: role URI: http://example.com/role/none is not a standard role and is not defined in the DTS"));
		assertTrue(s.logged("RENDHINTS: Cannot read mode at Instructions!E13. must be one of 'dimensional','traditional' or 'form'."));
		assertTrue(s.logged("RENDHINTS: Cannot determine if this is preferred reading cell Instructions!F14"));
		assertTrue(s.logged("RENDHINTS: Cannot find arcrole Type http://reportingstandard.com/arcrole/2014/role-hints in the DTS"));
		assertTrue(s.logged("LINKEDLIST: Cannot find arcrole Type http://reportingstandard.com/arcrole/2014/linked-list in the DTS"));
		assertTrue(s.logged("TABLEACTION: Cannot read parameter at Instructions!H17"));
		assertTrue(s.logged("TABLEOPENFILTER: Cannot read parameter at Instructions!E18"));
		assertTrue(s.logged("AUTOFILL: Cannot read expression at Instructions!E20"));
		assertTrue(s.logged("PROPERTYSET: no value found at Props!B1"));
		assertTrue(s.logged("PROPERTYSET: no key found at Props!A3. END instruction missing?"));
		assertTrue(s.logged("ERROR Instructions!B22 PROPERTYSET: Cannot read"));
		// the render hint with a known role is written even though its arc cannot be
		assertEquals("renderHints openFilter propertySet", join(d, "//gen:link/*", true));
		assertEquals("h4 4 false", v(d, "concat(//rh:renderHints/@id,' ',//rh:renderHints/@viewMode,' ',//rh:renderHints/@preferred)"));
		assertEquals("of2 true", v(d, "concat(//rs:openFilter/@id,' ',//rs:openFilter/@close)"));
		assertEquals("k2=v2", v(d, "concat(//ap:property/@key,'=',//ap:property/@value)"));
		assertTrue(!v(d, "/*/@xsi:schemaLocation").contains("RSAutoFill"));
	}
}
