/*
 * Builds instruction workbooks with Sheet, runs them, and checks the linkbase files and log lines
 * they produce. schema() supplies the common start: a BOT for t.xsd, the concepts A, B and C, and
 * the role r1. Each test adds its own rows after these, calls run(), then reads files with xml()
 * and messages with logged(). The XPath helpers join arcs and resources to locators through
 * xlink:label, so assertions can name an end by its href instead of by a generated label.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Linkbases: BOL/EOL and REF, label, reference, presentation, calculation, definition and generic links with their
 * arcs, and VALIDATE.
 */
public class LinkbaseTest {
	private static final String LINK_ROLE = "http://www.xbrl.org/2003/role/link";
	private static final String R1 = "http://example.com/role/r1";
	private static final String ARCROLE = "http://www.xbrl.org/2003/arcrole/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A sheet opening t.xsd with the items A (debit), B (debit) and C (credit) and the role r1 used on every link.
	 */
	private Sheet schema() {
		// These three rows come first, so a test's first added row is the fourth instruction row.
		// Error messages count from there: the nth row added in a test appears as
		// Instructions!B(n+6).
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		// Concepts!A2 is the first concept row. at() takes zero-based indexes, so row 1 below is
		// sheet row 2, and the END at index 4 is Concepts!A5.
		s.row("CONCEPTS", null, null, null, "Concepts!A2");
		// The third parameter lists the kinds of link the role may appear on. The
		// rolesArcrolesAndEndsThatDoNotExist test shows a role without 'L' is refused on a label
		// link.
		s.row("ROLE", "r1", "L,P,C,D,R,G", R1, "Role one");
		// The tenth value, at column index 9, is column J. This is why label rows read the English
		// texts from Concepts!J2.
		s.at("Concepts", 1, 0, "t", "A", "t_A", "xbrli:monetaryItemType", "xbrli:item", "debit", "instant", "false", "true", "Assets");
		s.at("Concepts", 2, 0, "t", "B", "t_B", "xbrli:monetaryItemType", "xbrli:item", "debit", "instant", "false", "true", "Cash");
		s.at("Concepts", 3, 0, "t", "C", "t_C", "xbrli:monetaryItemType", "xbrli:item", "credit", "instant", "false", "true", "Debt");
		s.at("Concepts", 4, 0, "END");
		return s;
	}

	private void copy(String name) throws Exception {
		Files.copy(getClass().getResourceAsStream("/linkbase/" + name), new File(tmp.getRoot(), name).toPath());
	}

	/**
	 * Prefixes and namespace URIs alternate. p is the namespace used for the reference parts of
	 * parts.xsd.
	 */
	private static final String[] NS = { "link", "http://www.xbrl.org/2003/linkbase", "xlink", "http://www.w3.org/1999/xlink", "xs",
				"http://www.w3.org/2001/XMLSchema", "gen", "http://xbrl.org/2008/generic", "label", "http://xbrl.org/2008/label", "xsi",
				"http://www.w3.org/2001/XMLSchema-instance", "p", "http://example.com/parts", "xml", "http://www.w3.org/XML/1998/namespace" };

	private static XPath xpath() {
		return Sheet.xpath(NS);
	}

	private static String v(Document d, String path) throws Exception {
		return xpath().evaluate(path, d);
	}

	private static int count(Document d, String path) throws Exception {
		return ((NodeList) xpath().evaluate(path, d, XPathConstants.NODESET)).getLength();
	}

	/**
	 * The arcs of the kind from the locator with the href to the locator with the href.
	 */
	private static String arc(String kind, String from, String to) {
		// The .. steps up to the enclosing extended link, so the arc and both locators must sit in
		// the same link. For example, arc("presentation", "t.xsd#t_A", "t.xsd#t_B") matches a
		// presentationArc whose from is the label of the t_A locator and whose to is the label of
		// the t_B locator.
		return "//link:" + kind + "Arc[@xlink:from=../link:loc[@xlink:href='" + from + "']/@xlink:label][@xlink:to=../link:loc[@xlink:href='" + to
				+ "']/@xlink:label]";
	}

	/**
	 * The resources (link:label, link:reference) that an arc of their kind joins to the locator with the href.
	 */
	private static String res(String kind, String href) {
		// Matches resources whose own xlink:label is the to of an arc of the same kind that leaves
		// the locator with this href.
		return "//link:" + kind + "[@xlink:label=../link:" + kind + "Arc[@xlink:from=../link:loc[@xlink:href='" + href + "']/@xlink:label]/@xlink:to]";
	}

	private static String label(String href, String lang) {
		return res("label", href) + "[@xml:lang='" + lang + "']";
	}

	@Test
	public void linkbaseFilesEmbeddedLinkbasesAndReferences() throws Exception {
		copy("parts.xsd");
		copy("parts-lab.xml");
		Sheet s = schema();
		s.row("BOL", null, null, "sub/t-lab.xml", "made by a test");
		s.row("LABELLINK", LINK_ROLE, "en", null, "Concepts!J2", "Concepts!A2", "http://www.xbrl.org/2003/role/label");
		s.row("EOL");
		s.row("BOL");
		s.row("LABELLINK", LINK_ROLE, "fr", null, "Lab!A1", "Concepts!A2", "http://www.xbrl.org/2003/role/label");
		s.row("EOL");
		s.row("REF", null, null, "parts-lab.xml");
		// A second block with the same href writes into the existing file rather than replacing
		// it.
		s.row("BOL", null, null, "sub/t-lab.xml");
		s.row("LABELLINK", LINK_ROLE, "de", null, "Lab!B1", "Concepts!A2", "http://www.xbrl.org/2003/role/label");
		s.row("EOL");
		s.row("EOT");
		s.at("Lab", 0, 0, "Actif", "Aktiva");
		s.run();

		Document lab = s.xml("sub/t-lab.xml");
		assertEquals("made by a test", lab.getFirstChild().getNodeValue());
		// The file sits in sub/, so its locators reach the schema as ../t.xsd.
		assertEquals("Cash", v(lab, label("../t.xsd#t_B", "en")));
		// the second block at the same href adds to the same file and extended link
		assertEquals(1, count(lab, "//link:labelLink"));
		assertEquals("Aktiva", v(lab, label("../t.xsd#t_A", "de")));
		Document xsd = s.xml("t.xsd");
		String ref = "/xs:schema/xs:annotation/xs:appinfo/link:linkbaseRef";
		// Only two linkbaseRefs exist, one for sub/t-lab.xml even though two blocks wrote it, and
		// one from REF. The embedded linkbase gets none.
		assertEquals(2, count(xsd, ref));
		assertEquals("sub/t-lab.xml", v(xsd, ref + "[1]/@xlink:href"));
		assertEquals("parts-lab.xml", v(xsd, ref + "[2]/@xlink:href"));
		assertEquals(2, count(xsd, ref + "[@xlink:type='simple'][@xlink:arcrole='http://www.w3.org/1999/xlink/properties/linkbase']"));
		String embedded = "/xs:schema/xs:annotation/xs:appinfo/link:linkbase/link:labelLink";
		assertEquals(LINK_ROLE, v(xsd, embedded + "/@xlink:role"));
		assertEquals("Actif", v(xsd, embedded + label("t.xsd#t_A", "fr")));
	}

	@Test
	public void labelsInLanguagesAndRoles() throws Exception {
		Sheet s = schema();
		s.row("BOL", null, null, "t-lab.xml");
		s.row("LABELLINK", LINK_ROLE, "en", null, "Concepts!J2", "Concepts!A2", "http://www.xbrl.org/2003/role/label");
		// Lab!A1 is read down the column alongside Concepts!A2: A1 "Aktiva" goes with A, the empty
		// A2 goes with B, and A3 "Schulden" goes with C.
		s.row("LABELLINK", LINK_ROLE, "de", null, "Lab!A1", "Concepts!A2", "http://www.xbrl.org/2003/role/terseLabel");
		s.row("EOL");
		s.row("BOL", null, null, "t-lab2.xml");
		// An explicit block: LABEL makes the resource lab1, and LABARC joins the locator of t_A to
		// it.
		s.row("BOLABLINK", R1);
		s.row("LABEL", "http://www.xbrl.org/2003/role/documentation", "fr", "Lab!B1", "lab1");
		s.row("LABARC", ARCROLE + "concept-label", null, "t_A", "lab1");
		s.row("EOLABLINK");
		s.row("EOL");
		s.row("EOT");
		s.at("Lab", 0, 0, "Aktiva", "Actif");
		s.at("Lab", 2, 0, "Schulden");
		s.run();

		Document lab = s.xml("t-lab.xml");
		// Five labels: three en and two de, since B has no German text. All five share the three
		// locators, one per concept.
		assertEquals(5, count(lab, "//link:labelLink[@xlink:role='" + LINK_ROLE + "']/link:label"));
		assertEquals(3, count(lab, "//link:loc"));
		assertEquals(5, count(lab, "//link:labelArc[@xlink:arcrole='" + ARCROLE + "concept-label']"));
		assertEquals("Assets", v(lab, label("t.xsd#t_A", "en") + "[@xlink:role='http://www.xbrl.org/2003/role/label']"));
		assertEquals("Aktiva", v(lab, label("t.xsd#t_A", "de") + "[@xlink:role='http://www.xbrl.org/2003/role/terseLabel']"));
		// the empty cell of B is skipped, and C still gets the text of its own row
		assertEquals(0, count(lab, label("t.xsd#t_B", "de")));
		assertEquals("Schulden", v(lab, label("t.xsd#t_C", "de")));

		Document lab2 = s.xml("t-lab2.xml");
		// r1 is not a standard role, so the file gets a roleRef pointing at its definition in
		// t.xsd.
		assertEquals("t.xsd#r1", v(lab2, "/link:linkbase/link:roleRef[@roleURI='" + R1 + "']/@xlink:href"));
		assertEquals("Actif", v(lab2, "//link:labelLink[@xlink:role='" + R1 + "']" + label("t.xsd#t_A", "fr")
				+ "[@id='lab1'][@xlink:role='http://www.xbrl.org/2003/role/documentation']"));
	}

	@Test
	public void referencesWithTheirParts() throws Exception {
		copy("parts.xsd");
		copy("parts-lab.xml");
		Sheet s = schema();
		s.row("IMPORT", null, null, "parts.xsd");
		// The REFARC end ref1 is later written as parts-lab.xml#ref1, so the loaded file is where
		// that id is found.
		s.row("LOAD", null, null, "parts-lab.xml");
		s.row("BOL", null, null, "t-ref.xml");
		// Each row under Refs!A2 holds a role, then one cell per part in the list. The order
		// p:Name, p:IssueDate gives the element order inside each reference.
		s.row("REFLINK", LINK_ROLE, null, null, "Refs!A2", "Concepts!A2", "p:Name,p:IssueDate");
		s.row("EOL");
		s.row("BOL", null, null, "t-ref2.xml");
		s.row("BOREFLINK", R1);
		s.row("REFARC", ARCROLE + "concept-reference", null, "t_B", "ref1");
		s.row("EOREFLINK");
		s.row("EOL");
		s.row("EOT");
		// GregorianCalendar months start at 0, so this is January 31, written as the part
		// 2020-01-31.
		s.at("Refs", 1, 0, "http://www.xbrl.org/2003/role/presentationRef", "IAS 7", new GregorianCalendar(2020, 0, 31).getTime());
		s.at("Refs", 2, 0, "http://www.xbrl.org/2003/role/definitionRef", "");
		s.at("Refs", 3, 0, "http://example.com/role/undefined", "IFRS 9");
		s.run();

		Document ref = s.xml("t-ref.xml");
		// Two references: A's row and C's row. B's row has only an empty part, so it yields none.
		assertEquals(2, count(ref, "//link:referenceLink/link:reference"));
		assertEquals(2, count(ref, "//link:referenceArc[@xlink:arcrole='" + ARCROLE + "concept-reference']"));
		String a = res("reference", "t.xsd#t_A");
		assertEquals("http://www.xbrl.org/2003/role/presentationRef", v(ref, a + "/@xlink:role"));
		assertEquals("IAS 7", v(ref, a + "/p:Name"));
		assertEquals("2020-01-31", v(ref, a + "/p:IssueDate"));
		// a row whose parts are all empty makes no reference; a role the DTS lacks is left out
		assertEquals(0, count(ref, "//link:loc[@xlink:href='t.xsd#t_B']"));
		assertEquals("", v(ref, "//link:reference[p:Name='IFRS 9']/@xlink:role"));
		assertTrue(s.logged("Role 'http://example.com/role/undefined'"));

		Document ref2 = s.xml("t-ref2.xml");
		assertEquals(1, count(ref2, "//link:referenceLink[@xlink:role='" + R1 + "']" + arc("reference", "t.xsd#t_B", "parts-lab.xml#ref1")
				+ "[@xlink:arcrole='" + ARCROLE + "concept-reference']"));
	}

	@Test
	public void presentationTreeAndCalculationWeights() throws Exception {
		Sheet s = schema();
		s.row("BOL", null, null, "t-lab.xml");
		s.row("LABELLINK", LINK_ROLE, "en", null, "Concepts!J2", "Concepts!A2", "http://www.xbrl.org/2003/role/terseLabel");
		s.row("EOL");
		s.row("BOL", null, null, "t-pre.xml");
		s.row("BOPRELINK", R1);
		// Att!A1 starts a list of attribute rows that ends at END. Here that gives order 5 and
		// priority 1 on this arc.
		s.row("PREARC", ARCROLE + "parent-child", null, "t_A", "t_C", "Att!A1");
		s.row("EOPRELINK");
		// The tree comes from the label indentation set below: B (J3, indent 1) is a child of A,
		// and C (J4, indent 2) is a child of B. Each child's order comes from column A of Ord on
		// its own row, 2 for B and 3 for C.
		s.row("PRESLINK", LINK_ROLE, null, null, "Concepts!J2", "Concepts!A2", "Ord!A2");
		s.row("EOL");
		s.row("BOL", null, null, "t-cal.xml");
		s.row("BOCALLINK", R1);
		s.row("CALARC", ARCROLE + "summation-item", null, "t_A", "t_B", "Att!A4");
		s.row("EOCALLINK");
		// Ord!B2 holds the formula, and Ord!A2 down holds the numbers that name concept rows. In
		// "1 = 2 - 2*3", A is the total, B has weight 1 and C has weight -2.
		s.row("CALCLINK", LINK_ROLE, null, null, "Ord!B2", "Concepts!A2", "Ord!A2");
		s.row("EOL");
		s.row("EOT");
		s.at("Ord", 1, 0, 1, "1 = 2 - 2*3");
		s.at("Ord", 2, 0, 2);
		s.at("Ord", 3, 0, 3);
		s.at("Ord", 4, 0, "END");
		// Zero-based row 2, column 9 is J3, which is B's label.
		s.indent("Concepts", 2, 9, 1);
		s.indent("Concepts", 3, 9, 2);
		s.at("Att", 0, 0, null, "order", "NUMBER", 5);
		s.at("Att", 1, 0, null, "priority", "NUMBER", 1);
		s.at("Att", 2, 0, "END");
		s.at("Att", 3, 0, null, "order", "NUMBER", 5);
		s.at("Att", 4, 0, null, "weight", "NUMBER", -1);
		s.at("Att", 5, 0, "END");
		s.run();

		Document pre = s.xml("t-pre.xml");
		String std = "//link:presentationLink[@xlink:role='" + LINK_ROLE + "']";
		String pc = "[@xlink:arcrole='" + ARCROLE + "parent-child']";
		assertEquals(2, count(pre, std + "/link:presentationArc" + pc));
		assertEquals("2", v(pre, std + arc("presentation", "t.xsd#t_A", "t.xsd#t_B") + pc + "/@order"));
		assertEquals("3", v(pre, std + arc("presentation", "t.xsd#t_B", "t.xsd#t_C") + pc + "/@order"));
		assertEquals("http://www.xbrl.org/2003/role/terseLabel", v(pre, std + arc("presentation", "t.xsd#t_A", "t.xsd#t_B") + "/@preferredLabel"));
		String r1 = "//link:presentationLink[@xlink:role='" + R1 + "']" + arc("presentation", "t.xsd#t_A", "t.xsd#t_C") + pc;
		assertEquals("5", v(pre, r1 + "/@order"));
		assertEquals("1", v(pre, r1 + "/@priority"));

		Document cal = s.xml("t-cal.xml");
		std = "//link:calculationLink[@xlink:role='" + LINK_ROLE + "']";
		String si = "[@xlink:arcrole='" + ARCROLE + "summation-item']";
		assertEquals(2, count(cal, std + "/link:calculationArc" + si));
		assertEquals(1.0, Double.parseDouble(v(cal, std + arc("calculation", "t.xsd#t_A", "t.xsd#t_B") + si + "/@weight")), 0);
		assertEquals(-2.0, Double.parseDouble(v(cal, std + arc("calculation", "t.xsd#t_A", "t.xsd#t_C") + si + "/@weight")), 0);
		assertEquals("3", v(cal, std + arc("calculation", "t.xsd#t_A", "t.xsd#t_C") + "/@order"));
		// The second path matches any calculationArc with order 5, which here is only the CALARC
		// arc built from Att!A4 to A6.
		assertEquals("5 -1", v(cal, "concat(//link:calculationLink[@xlink:role='" + R1 + "']" + arc("calculation", "t.xsd#t_A", "t.xsd#t_B") + si + "/@order,' ',"
				+ "//link:calculationArc[@order='5']/@weight)"));
		// A and B are both debit with weight +1, and A (debit) and C (credit) have a negative
		// weight, so both weights agree with the balances.
		assertFalse(s.logged("does not agree with their balances"));
	}

	@Test
	public void definitionAndGenericLinks() throws Exception {
		Sheet s = schema();
		s.row("BOL", null, null, "t-def.xml");
		s.row("BODEFLINK", R1);
		s.row("DEFARC", ARCROLE + "general-special", null, "t_A", "t_B");
		s.row("EODEFLINK");
		s.row("EOL");
		s.row("BOL", null, null, "t-gen.xml");
		s.row("BOLABLINK", LINK_ROLE);
		s.row("LABEL", "http://www.xbrl.org/2003/role/label", "en", "Lab!A1", "lab1");
		s.row("LABARC", ARCROLE + "concept-label", null, "t_A", "lab1");
		s.row("EOLABLINK");
		s.row("BOGENLINK", LINK_ROLE);
		s.row("GENLABEL", "gl1", "en", "Lab!A1", null, "http://www.xbrl.org/2008/role/label");
		// The arc starts at r1, the id of the role defined by the ROLE row, so the generic label
		// belongs to the role itself.
		s.row("GENARC", "http://xbrl.org/arcrole/2008/element-label", null, "r1", "gl1");
		s.row("EOGENLINK");
		s.row("EOL");
		s.row("EOT");
		s.at("Lab", 0, 0, "First role");
		s.run();

		Document def = s.xml("t-def.xml");
		assertEquals("t.xsd#r1", v(def, "/link:linkbase/link:roleRef[@roleURI='" + R1 + "']/@xlink:href"));
		assertEquals(1, count(def, "//link:definitionLink[@xlink:role='" + R1 + "']" + arc("definition", "t.xsd#t_A", "t.xsd#t_B")
				+ "[@xlink:arcrole='" + ARCROLE + "general-special']"));

		Document gen = s.xml("t-gen.xml");
		String link = "/link:linkbase/gen:link[@xlink:role='" + LINK_ROLE + "']";
		// the label link of the same role is kept beside the generic link
		assertEquals(1, count(gen, "/link:linkbase/link:labelLink[@xlink:role='" + LINK_ROLE + "']/link:label"));
		String lab = link + "/label:label[@id='gl1'][@xml:lang='en'][@xlink:role='http://www.xbrl.org/2008/role/label']";
		assertEquals("First role", v(gen, lab));
		// The generic arc's to equals the xlink:label of the gl1 resource, which confirms the arc
		// points at that label.
		assertEquals(v(gen, lab + "/@xlink:label"), v(gen, link + "/gen:arc[@xlink:arcrole='http://xbrl.org/arcrole/2008/element-label']"
				+ "[@xlink:from=../link:loc[@xlink:href='t.xsd#r1']/@xlink:label]/@xlink:to"));
		// Using the generic label adds its schema to schemaLocation, and adds an arcroleRef and a
		// roleRef into it.
		assertTrue(v(gen, "/*/@xsi:schemaLocation").contains("http://www.xbrl.org/2008/generic-label.xsd"));
		assertEquals("http://www.xbrl.org/2008/generic-label.xsd#element-label",
				v(gen, "/link:linkbase/link:arcroleRef[@arcroleURI='http://xbrl.org/arcrole/2008/element-label']/@xlink:href"));
		assertEquals("http://www.xbrl.org/2008/generic-label.xsd#standard-label",
				v(gen, "/link:linkbase/link:roleRef[@roleURI='http://www.xbrl.org/2008/role/label']/@xlink:href"));
	}

	@Test
	public void validateWrittenFilesAndALocatorToNothing() throws Exception {
		copy("parts.xsd");
		copy("parts-lab.xml");
		String bad = new String(Files.readAllBytes(new File(tmp.getRoot(), "parts-lab.xml").toPath()), "UTF-8");
		// A copy of parts-lab.xml in which one locator points at an element the schema does not
		// declare.
		Files.write(new File(tmp.getRoot(), "bad-lab.xml").toPath(), bad.replace("parts.xsd#p_X", "parts.xsd#p_Missing").getBytes("UTF-8"));
		Sheet s = schema();
		s.row("BOL", null, null, "t-lab.xml");
		s.row("LABELLINK", R1, "en", null, "Concepts!J2", "Concepts!A2", "http://www.xbrl.org/2003/role/label");
		s.row("EOL");
		s.row("REF", null, null, "parts-lab.xml");
		s.row("EOT");
		// VALIDATE after EOT takes the file in the third parameter. The next row takes its list of
		// files from the cell range in the second parameter.
		s.row("VALIDATE", null, null, "t.xsd");
		s.row("VALIDATE", null, "Data!A1");
		s.at("Data", 0, 0, "bad-lab.xml");
		s.run();

		assertTrue(s.logged("[" + new File(tmp.getRoot(), "t.xsd").toURI() + "] is OK"));
		assertTrue(s.logged("The locator parts.xsd#p_Missing in " + new File(tmp.getRoot(), "bad-lab.xml").toURI() + " points at nothing"));
		int errors = 0;
		for (String m : s.log) {
			errors += m.startsWith("ERROR") ? 1 : 0;
		}
		assertEquals(2, errors); // the heading of the bad-lab.xml report and its error
	}

	@Test
	public void blocksMustOpenCloseAndNestRightly() throws Exception {
		Sheet s = schema();
		// With three rows from schema(), this is the fourth instruction, so it is reported at
		// Instructions!B7. Every later row number follows from the same count.
		s.row("VALIDATE", null, null, "t.xsd");
		s.row("BOL", null, null, "a.xml");
		s.row("BOL", null, null, "b.xml");
		s.row("BOPRELINK", R1);
		s.row("BOCALLINK", R1);
		s.row("LABEL", "http://www.xbrl.org/2003/role/label", "en", "Concepts!J2", "l1");
		s.row("CALARC", ARCROLE + "summation-item", null, "t_A", "t_B");
		s.row("PREARC", ARCROLE + "parent-child", null, "t_A", "t_B");
		s.row("EOLABLINK");
		s.row("EOPRELINK");
		s.row("EOPRELINK");
		s.row("EOL");
		s.row("EOT");
		s.row("EOL");
		s.row("BOL");
		s.row("REF", null, null, "a.xml");
		s.row("BOREFLINK", LINK_ROLE);
		s.row("VALIDATE");
		s.run();

		assertTrue(s.logged("ERROR Instructions!B7 VALIDATE: This instruction cannot be used inside a BOT - EOT block"));
		assertTrue(s.logged("ERROR Linkbase generation cannot be nested at: Instructions!B9"));
		assertTrue(s.logged("ERROR Instructions!B11 BOCALLINK: at pointInstructions!C11 instruction is inside another Extended Link"));
		assertTrue(s.logged("ERROR Instructions!B12 LABEL: the instruction is NOT inside a BOLABLINK - EOLABLINK instruction block."));
		assertTrue(s.logged("ERROR Instructions!B13 CALARC: the instruction is NOT inside a BOCALLINK - EOCALLINK instruction block"));
		assertTrue(s.logged("ERROR Instructions!B15 EOLABLINK: the instruction is NOT inside a BOLABLINK"));
		assertTrue(s.logged("ERROR Instructions!B17 EOPRELINK: the instruction does not have a BOPRELINK instruction"));
		assertTrue(s.logged("ERROR Instructions!B20 EOL: No matching BOL instruction?"));
		// The BOL without a file name comes after EOT, so there is no schema to embed it in. This
		// message carries no cell reference.
		assertTrue(s.logged("ERROR BOL: Cannot generate an embeded linkbase without a taxonomy parent"));
		assertTrue(s.logged("ERROR Instructions!B22 Linkbase cannot be referenced, There is no taxonomy to attach it with: a.xml"));
		assertTrue(s.logged("ERROR Instructions!B23 BOREFLINK: " + LINK_ROLE + " is not inside a linkbase or taxonomy"));
		assertTrue(s.logged("WARN Instructions!B24 VALIDATE: There is nothing in parameter 2 and parameter 3"));
		// No DTS validation runs: the VALIDATE at B7 is refused and the one at B24 has nothing to
		// check.
		assertFalse(s.logged("Validation of DTS"));
		// the first linkbase stays open: the presentation link and its arc are written, b.xml is not
		Document a = s.xml("a.xml");
		assertEquals(1, count(a, "//link:presentationLink[@xlink:role='" + R1 + "']" + arc("presentation", "t.xsd#t_A", "t.xsd#t_B")));
		assertEquals(0, count(a, "//link:calculationLink"));
		assertFalse(new File(tmp.getRoot(), "b.xml").exists());
	}

	@Test
	public void rolesArcrolesAndEndsThatDoNotExist() throws Exception {
		Sheet s = schema();
		s.row("ROLE", "r2", "P", "http://example.com/role/r2", "Presentation only");
		s.row("BOL", null, null, "x.xml");
		// An undefined role and the r2 role, which lacks 'L', are both refused on a label link.
		s.row("BOLABLINK", "http://example.com/role/undefined");
		s.row("BOLABLINK", "http://example.com/role/r2");
		s.row("LABELLINK", LINK_ROLE, "en", null, "Concepts!J2", "Concepts!A2", "http://example.com/role/undefined");
		s.row("REFLINK", LINK_ROLE, null, null, "Concepts!J2", "Concepts!A2", "p:Nope");
		s.row("EOL");
		s.row("BOL", null, null, "y.xml");
		s.row("BOPRELINK", "http://example.com/role/r2");
		// Of these four arcs, the undefined arcrole and the missing target t_Missing are dropped.
		// The general-special arc is only warned about and still written, and loc(...) names its
		// end by href.
		s.row("PREARC", "http://example.com/arcrole/undefined", null, "t_A", "t_B");
		s.row("PREARC", ARCROLE + "general-special", null, "t_A", "t_B");
		s.row("PREARC", ARCROLE + "parent-child", null, "t_A", "t_Missing");
		s.row("PREARC", ARCROLE + "parent-child", null, "loc(t.xsd#t_C)", "t_B");
		s.row("EOPRELINK");
		s.row("EOL");
		s.row("EOT");
		s.run();

		assertTrue(s.logged("ERROR Role URI: http://example.com/role/undefined is not a standard role and is not defined in the DTS"));
		assertTrue(s.logged("ERROR Instructions!B10 BOLABLINK: role URI:http://example.com/role/r2 Cannot be used in link:labelLink. Add 'L'"));
		assertTrue(s.logged("WARN Role http://example.com/role/undefined not found or defined in the DTS. No labels will be created"));
		assertTrue(s.logged("ERROR Instructions!B12 REFLINK: Structure of reference linkbase is not correct. Element p:Nope is not defined"));
		assertTrue(s.logged("ERROR Arcrole URI: http://example.com/arcrole/undefined is not a standard arcrole"));
		assertTrue(s.logged("WARN Instructions!B17 PREARC: arcrole URI:" + ARCROLE + "general-special Cannot be used in link:presentationArc"));
		assertTrue(s.logged("WARN Instructions!B18 PREARC: Relationship target element not found. Review the content of parameter 4 t_Missing"));
		Document x = s.xml("x.xml");
		// x.xml keeps a single child element and no labels, since every row in its block was
		// refused.
		assertEquals(1, count(x, "/link:linkbase/*"));
		assertEquals(0, count(x, "//link:label"));
		Document y = s.xml("y.xml");
		assertEquals(2, count(y, "//link:presentationArc"));
		assertEquals(1, count(y, arc("presentation", "t.xsd#t_A", "t.xsd#t_B") + "[@xlink:arcrole='" + ARCROLE + "general-special']"));
		assertEquals(1, count(y, arc("presentation", "t.xsd#t_C", "t.xsd#t_B") + "[@xlink:arcrole='" + ARCROLE + "parent-child']"));
	}

	@Test
	public void calculationFormulasThatCannotBeFollowed() throws Exception {
		Sheet s = schema();
		s.row("BOL", null, null, "t-cal.xml");
		s.row("CALCLINK", LINK_ROLE, null, null, "Ord!B2", "Concepts!A2", "Ord!A2");
		s.row("EOL");
		s.row("EOT");
		// The numbers in column A of Ord are 1 to 5. "9 = 2" names no row, so that formula is
		// skipped. "2 + 3" has no = sign. "3 = 2 + 7" writes C to B, then fails on 7. "4 = 1"
		// reaches the END row. "x = 1" is not a number.
		s.at("Ord", 1, 0, 1, "9 = 2");
		s.at("Ord", 2, 0, 2, "2 + 3");
		s.at("Ord", 3, 0, 3, "3 = 2 + 7");
		s.at("Ord", 4, 0, 4, "4 = 1");
		s.at("Ord", 5, 0, 5, "x = 1");
		s.run();

		assertTrue(s.logged("ERROR Value: 9 not found in cells at: Ord!A2. The formula definition in cell Ord!B2 will be skipped entirely"));
		assertTrue(s.logged("ERROR Formula at cell:Ord!B3 is \"2 + 3\" and does not contain the = sign"));
		assertTrue(s.logged("WARN Summation-Item relationship warning: The weight +1 between C (CREDIT) and B (DEBIT) does not agree"));
		assertTrue(s.logged("ERROR Value: 7 not found in the column started at: Ord!A2."));
		assertTrue(s.logged("ERROR Calculation linkbase: Element at:Concepts!A5 is END looking for formula result member 4"));
		assertTrue(s.logged("ERROR Value: x can't be converted to a number representing the result row."));
		Document cal = s.xml("t-cal.xml");
		// The only arc left is C to B with weight 1, from "3 = 2 + 7". It is written even though
		// its weight disagrees with the balances.
		assertEquals(1, count(cal, "//link:calculationArc"));
		assertEquals(1.0, Double.parseDouble(v(cal, arc("calculation", "t.xsd#t_C", "t.xsd#t_B") + "/@weight")), 0);
	}
}
