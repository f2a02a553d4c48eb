/*
 * Drives the taxonomy builder through instruction sheets built in memory, runs them against a
 * temporary folder, and checks the schemas and linkbases it writes with XPath and with its log.
 * Each test fills a Sheet with Instructions rows through row() and with cells on named sheets
 * through at() and indent(), calls run() once per Sheet, then reads the output with xml(), value()
 * and select(). Most bad rows are only logged and skipped, so those tests assert log text and
 * missing output, while some errors make run() throw TaxonomyBuilderException. Paths are matched
 * by local-name() so assertions do not depend on the prefixes the builder chooses.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Schema jobs: BOT/EOT, CONCEPTS, ROLE, ARCROLE, LOAD, IMPORT and INCLUDE. The existing schemas ext.xsd (prefix ext,
 * with a custom type, an abstract item head and an arcrole) and part.xsd (a part of http://example.com/t) are test
 * data under src/test/resources/schema.
 */
public class SchemaTest {
	/**
	 * Matches xs:element nodes at any depth and under any prefix, so it also counts the ref
	 * elements inside tuple content models; element counts are only taken where no tuple is
	 * written.
	 */
	private static final String EL = "//*[local-name()='element']";

	/**
	 * JUnit creates a fresh folder for each test method and deletes it afterwards, so no output
	 * leaks between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files.copy without REPLACE_EXISTING fails if the target already exists, and a resource
	 * missing from /schema/ leaves the stream null, so each name is copied at most once per
	 * folder.
	 */
	private File copy(File dir, String name) throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/schema/" + name)) {
			Files.copy(in, new File(dir, name).toPath());
		}
		return new File(dir, name);
	}

	private static String el(String name, String attribute) {
		return EL + "[@name='" + name + "']/@*[local-name()='" + attribute + "']";
	}

	@Test
	public void botEotWritesSchemaWithNamespaceCommentAndBase() throws Exception {
		// Output paths in rows are resolved against the folder given here, so "out/t.xsd" lands in
		// a subfolder of the temporary root.
		Sheet s = new Sheet(tmp.getRoot());
		// BOT columns after the instruction are target namespace, prefix, file, leading comment
		// and base.
		s.row("BOT", "http://example.com/t", "t", "out/t.xsd", "A comment", "http://example.com/base/");
		s.row("EOT");
		s.run();
		Document xsd = s.xml("out/t.xsd");
		Node root = xsd.getDocumentElement();
		assertEquals("schema", root.getLocalName());
		assertEquals("http://www.w3.org/2001/XMLSchema", root.getNamespaceURI());
		assertEquals("http://example.com/t", Sheet.value(xsd, "/*/@targetNamespace"));
		assertEquals("http://example.com/t", root.lookupNamespaceURI("t"));
		// The base attribute is found by local name alone, whatever namespace prefix it is written
		// with.
		assertEquals("http://example.com/base/", Sheet.value(xsd, "/*/@*[local-name()='base']"));
		// The comment is expected as a top-level node before the schema element.
		assertEquals("A comment", Sheet.value(xsd, "/comment()"));
	}

	@Test
	public void botRules() throws Exception {
		// phase 1 removes earlier files and the folders they leave empty (hidden files do not keep them)
		File root = tmp.getRoot();
		// The gone folder holds only a schema to be replaced and a hidden file, while kept also
		// holds an unrelated file.
		new File(root, "gone/deep").mkdirs();
		Files.write(new File(root, "gone/deep/a.xsd").toPath(), "old".getBytes());
		Files.write(new File(root, "gone/deep/.keep").toPath(), "".getBytes());
		new File(root, "kept").mkdirs();
		Files.write(new File(root, "kept/b.xsd").toPath(), "old".getBytes());
		Files.write(new File(root, "kept/other.txt").toPath(), "".getBytes());
		Sheet s = new Sheet(root);
		s.row("BOT", "http://example.com/a", "a", "gone/deep/a.xsd");
		s.row("BOT", "http://example.com/b", "b", "kept/b.xsd");
		s.row("!EOT");
		s.run();
		// The whole gone tree goes, because the hidden .keep does not count as content.
		assertFalse(new File(root, "gone").exists());
		assertFalse(new File(root, "kept/b.xsd").exists());
		// Files the instructions do not name are left alone, and they keep their folder.
		assertTrue(new File(root, "kept/other.txt").exists());
		// Instruction rows start at row 4, so the second BOT, which opens inside the first block,
		// is reported at B5.
		assertTrue(s.log.toString(), s.logged("Taxonomy generation cannot be nested at: Instructions!B5"));

		// EOT without BOT
		Sheet eot = new Sheet(tmp.newFolder());
		// An unmatched EOT is only logged; run() does not throw here.
		eot.row("EOT");
		eot.run();
		assertTrue(eot.log.toString(), eot.logged("EOT: No matching BOT instruction?"));

		// BOT without a file name cancels the run in phase 2
		Sheet nofile = new Sheet(tmp.newFolder());
		// With no file column, the error is raised as an exception rather than a log line.
		nofile.row("BOT", "http://example.com/t", "t");
		nofile.row("EOT");
		try {
			nofile.run();
			fail("a BOT without its file ran");
		} catch (TaxonomyBuilderException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("errors in the excel about the imported schemas"));
		}
	}

	@Test
	public void conceptsWriteItemsAndTuples() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		// Version 2 changes the tuple output: see the id check further down.
		s.row("VERSION", 2);
		// Column E points at the name-to-QName table, which the Names sheet fills from A1 until
		// END.
		s.row("NAME2QNAME", null, null, "Names!A1");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		// Column F points at the concept table; C!A2 is zero-based row 1 in at(), so the table's
		// row 0 is never read.
		s.row("CONCEPTS", null, null, null, "C!A2");
		s.row("EOT");
		s.at("Names", 0, 0, "money", "xbrli", "monetaryItemType");
		s.at("Names", 1, 0, "END");
		// Concept columns: prefix, name, id, type, substitution group, balance, period type,
		// abstract, nillable and an optional attribute table; a blank balance writes none.
		s.at("C", 1, 0, "t", "Head", "t_Head", "xbrli:monetaryItemType", "xbrli:item", null, "instant", "true", "false");
		// The type "money" is resolved through the Names table to xbrli:monetaryItemType, and the
		// substitution group is the abstract Head declared one row above in the same schema.
		s.at("C", 2, 0, "t", "Assets", "t_Assets", "money", "t:Head", "debit", "instant", "false", "true", "Attrs!A1");
		s.at("C", 3, 0, "t", "Sales", "t_Sales", "xbrli:stringItemType", "xbrli:item", "credit", "duration");
		// For a tuple the type column holds the cell of its content model instead of a type name.
		s.at("C", 4, 0, "t", "Tup", "t_Tup", "Tuple!A1", "xbrli:tuple", null, null, "false", "true");
		s.at("C", 5, 0, "END");
		// Attribute columns: prefix, name, type keyword and value; the expectations below show
		// STRING declared as xs:string and the value written on the concept in the t namespace.
		s.at("Attrs", 0, 0, "t", "code", "STRING", "A1");
		s.at("Attrs", 1, 0, "END");
		// Compositor rows carry minOccurs and maxOccurs in columns D and E; element rows also name
		// the prefix and local name of the referenced concept.
		s.at("Tuple", 0, 0, "sequence", null, null, 1, 1);
		s.at("Tuple", 1, 0, "element", "t", "Assets", 0, "unbounded");
		s.at("Tuple", 2, 0, "choice", null, null, 1, 1);
		s.at("Tuple", 3, 0, "element", "t", "Sales", 1, 1);
		s.at("Tuple", 4, 0, "element", "t", "Head", 1, 1);
		// Indent levels give the nesting: Assets and the choice sit at level 1 inside the
		// sequence, while Sales and Head sit at level 2 inside the choice.
		s.indent("Tuple", 1, 0, 1);
		s.indent("Tuple", 2, 0, 1);
		s.indent("Tuple", 3, 0, 2);
		s.indent("Tuple", 4, 0, 2);
		s.run();
		Document xsd = s.xml("t.xsd");
		assertEquals("true", Sheet.value(xsd, el("Head", "abstract")));
		assertEquals("xbrli:monetaryItemType", Sheet.value(xsd, el("Assets", "type")));
		assertEquals("t:Head", Sheet.value(xsd, el("Assets", "substitutionGroup")));
		assertEquals("instant", Sheet.value(xsd, el("Assets", "periodType")));
		assertEquals("debit", Sheet.value(xsd, el("Assets", "balance")));
		assertEquals("false", Sheet.value(xsd, el("Assets", "abstract")));
		assertEquals("true", Sheet.value(xsd, el("Assets", "nillable")));
		assertEquals("t_Assets", Sheet.value(xsd, el("Assets", "id")));
		assertEquals("A1", Sheet.value(xsd, EL + "[@name='Assets']/@*[local-name()='code'][namespace-uri()='http://example.com/t']"));
		assertEquals("xs:string", Sheet.value(xsd, "/*/*[local-name()='attribute'][@name='code']/@type"));
		assertEquals("duration", Sheet.value(xsd, el("Sales", "periodType")));
		assertEquals("credit", Sheet.value(xsd, el("Sales", "balance")));
		// Sales has no abstract column, so no abstract value is expected.
		assertEquals("", Sheet.value(xsd, el("Sales", "abstract")));
		assertEquals("xbrli:tuple", Sheet.value(xsd, el("Tup", "substitutionGroup")));
		assertEquals("", Sheet.value(xsd, el("Tup", "periodType")));
		assertEquals("true", Sheet.value(xsd, el("Tup", "nillable")));
		// The tuple is written as an anonymous complexType restricting xs:anyType, and the
		// compositors sit inside the restriction.
		String model = EL + "[@name='Tup']/*[local-name()='complexType']/*[local-name()='complexContent']/*[local-name()='restriction']";
		assertEquals("xs:anyType", Sheet.value(xsd, model + "/@base"));
		assertEquals("t:Assets", Sheet.value(xsd, model + "/*[local-name()='sequence']/*[1][local-name()='element']/@ref"));
		assertEquals("unbounded", Sheet.value(xsd, model + "/*[local-name()='sequence']/*[1]/@maxOccurs"));
		assertEquals("0", Sheet.value(xsd, model + "/*[local-name()='sequence']/*[1]/@minOccurs"));
		// concat joins both refs of the choice so their order is checked in one expression.
		assertEquals("t:Sales t:Head", Sheet.value(xsd, "concat(" + model + "/*/*[local-name()='choice']/*[1]/@ref, ' ', " + model
				+ "/*/*[local-name()='choice']/*[2]/@ref)"));
		// version 2: no id attribute declared for the tuple
		assertEquals(0, Sheet.select(xsd, model + "/*[local-name()='attribute']").getLength());
		// Only the xbrli instance schema is imported, because every other name comes from the
		// schema itself.
		assertEquals("http://www.xbrl.org/2003/instance", Sheet.value(xsd, "/*/*[local-name()='import']/@namespace"));
		// a substitution group of its own namespace is no import of itself
		assertEquals(1, Sheet.select(xsd, "/*/*[local-name()='import']").getLength());
	}

	@Test
	public void conceptsRejectRows() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		// Sits at row 4, before any BOT, so it is reported through its table cell F4.
		s.row("CONCEPTS", null, null, null, "C!A1");
		// A BOT with no namespace still writes n.xsd, but its CONCEPTS row at F6 is refused.
		s.row("BOT", null, null, "n.xsd");
		s.row("CONCEPTS", null, null, null, "C!A1");
		s.row("EOT");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("CONCEPTS", null, null, null, "C!A1");
		s.row("EOT");
		// Each table row below fails one check; the logged cell shows the zero-based at() row plus
		// one, such as row index 1 reported as C!B2.
		s.at("C", 0, 0, "x", "Other", "x_Other", "xbrli:stringItemType", "xbrli:item", null, "instant");
		s.at("C", 1, 0, "t", null, "t_NoName");
		s.at("C", 2, 0, "t", "NoPeriod", "t_NoPeriod", "xbrli:stringItemType", "xbrli:item");
		s.at("C", 3, 0, "t", "BadType", "t_BadType", "xbrli:noSuchType", "xbrli:item", null, "instant");
		// No NAME2QNAME table exists in this sheet, so a bare name like nolabel cannot be
		// resolved.
		s.at("C", 4, 0, "t", "BadLabel", "t_BadLabel", "nolabel", "xbrli:item", null, "instant");
		// The content model refers to t:Missing, which no row defines.
		s.at("C", 5, 0, "t", "BadTup", "t_BadTup", "Tuple!A1", "xbrli:tuple");
		s.at("C", 6, 0, "t", "BlankTup", "t_BlankTup", "Blank!A1", "xbrli:tuple");
		s.at("C", 7, 0, "t", "Good", "t_Good", "xbrli:stringItemType", "xbrli:item", null, "instant");
		s.at("C", 8, 0, "END");
		s.at("Tuple", 0, 0, "sequence", null, null, 1, 1);
		s.at("Tuple", 1, 0, "element", "t", "Missing", 1, 1);
		s.indent("Tuple", 1, 0, 1);
		// Blank minOccurs and maxOccurs make the content model unreadable.
		s.at("Blank", 0, 0, "sequence", null, null, "", "");
		s.run();
		assertTrue(s.log.toString(), s.logged("CONCEPTS: instruction at Instructions!F4. Not inside BOT - EOT instructions block"));
		assertTrue(s.logged("CONCEPTS: instruction at Instructions!F6. A taxonomy defining concepts must have targetNamespace"));
		assertTrue(s.logged("Prefix in cell C!A1 does not match with taxonomy prefix t"));
		assertTrue(s.logged("Item name at C!B2 is null."));
		assertTrue(s.logged("C!G3 does not have a valid value for the duration column"));
		assertTrue(s.logged("Item type at C!D4 is xbrli:noSuchType. The type is not defined in the DTS."));
		assertTrue(s.logged("Cannot find a type definition for name 'nolabel'"));
		assertTrue(s.logged("the element t:Missing is not defined in the DTS"));
		assertTrue(s.logged("Cannot read tuple content model"));
		Document xsd = s.xml("t.xsd");
		assertEquals("Good", Sheet.value(xsd, EL + "/@name"));
		// Only Good passes every check, and the rejected rows leave no element behind.
		assertEquals(1, Sheet.select(xsd, EL).getLength());
		// n.xsd is still written even though its concepts were refused.
		assertEquals(0, Sheet.select(s.xml("n.xsd"), EL).getLength());

		// an id used twice in a table cancels the run
		Sheet dup = new Sheet(tmp.newFolder());
		dup.row("BOT", "http://example.com/t", "t", "t.xsd");
		dup.row("CONCEPTS", null, null, null, "C!A1");
		dup.row("EOT");
		dup.at("C", 0, 0, "t", "A", "t_A", "xbrli:stringItemType", "xbrli:item", null, "instant");
		// Repeating the id t_A is fatal, and the message cites the CONCEPTS row B5 rather than the
		// table cell.
		dup.at("C", 1, 0, "t", "B", "t_A", "xbrli:stringItemType", "xbrli:item", null, "instant");
		try {
			dup.run();
			fail("a duplicate id was accepted");
		} catch (TaxonomyBuilderException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Execution cancelled due to existing errors. Instructions!B5"));
		}

		// blank ids are no duplicates of each other
		Sheet blank = new Sheet(tmp.newFolder());
		blank.row("BOT", "http://example.com/t", "t", "t.xsd");
		blank.row("CONCEPTS", null, null, null, "C!A1");
		blank.row("EOT");
		// Empty ids are not compared with each other, so both rows are written.
		blank.at("C", 0, 0, "t", "A", "", "xbrli:stringItemType", "xbrli:item", null, "instant");
		blank.at("C", 1, 0, "t", "B", "", "xbrli:stringItemType", "xbrli:item", null, "instant");
		blank.run();
		assertEquals(2, Sheet.select(blank.xml("t.xsd"), EL).getLength());
	}

	@Test
	public void roleAndArcroleTypes() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		// Used-on letters stand for the standard link elements, G for the generic link; a
		// qualified name such as link:footnoteLink is kept as given.
		s.row("ROLE", "r1", "P,C,D,L,R,G,link:footnoteLink", "http://example.com/role/r1", "Role one");
		// The role URI (column E) and definition (column F) may be cell references, here Defs!A2
		// and Defs!A1.
		s.row("ROLE", "r2", "P", "Defs!A2", "Defs!A1");
		// For an arcrole the same letters give arc names, so D becomes link:definitionArc; the
		// last column is cyclesAllowed.
		s.row("ARCROLE", "a1", "D,link:footnoteArc", "http://example.com/arcrole/a1", "Defs!A1", "undirected");
		s.row("ROLE", "r3", "P, C", "http://example.com/role/r3", "Spaced");
		s.row("ARCROLE", "a2", "P, C", "http://example.com/arcrole/a2", "Spaced", "any");
		s.row("EOT");
		// at() rows are zero-based, so row 0 is Defs!A1 and row 1 is Defs!A2.
		s.at("Defs", 0, 0, "Defined in a cell");
		s.at("Defs", 1, 0, "http://example.com/role/r2");
		s.run();
		Document xsd = s.xml("t.xsd");
		String appinfo = "/*/*[local-name()='annotation']/*[local-name()='appinfo']";
		String r1 = appinfo + "/*[local-name()='roleType'][@id='r1']";
		assertEquals("http://www.xbrl.org/2003/linkbase", Sheet.select(xsd, r1).item(0).getNamespaceURI());
		assertEquals("http://example.com/role/r1", Sheet.value(xsd, r1 + "/@roleURI"));
		assertEquals("Role one", Sheet.value(xsd, r1 + "/*[local-name()='definition']"));
		String[] usedOn = { "link:presentationLink", "link:calculationLink", "link:definitionLink", "link:labelLink", "link:referenceLink",
				"gen:link", "link:footnoteLink" };
		for (int i = 0; i < usedOn.length; i++) {
			assertEquals(usedOn[i], Sheet.value(xsd, r1 + "/*[local-name()='usedOn'][" + (i + 1) + "]"));
		}
		// Using G declares the gen prefix on the schema root.
		assertEquals("http://xbrl.org/2008/generic", xsd.getDocumentElement().lookupNamespaceURI("gen"));
		String r2 = appinfo + "/*[local-name()='roleType'][@id='r2']";
		assertEquals("http://example.com/role/r2", Sheet.value(xsd, r2 + "/@roleURI"));
		assertEquals("Defined in a cell", Sheet.value(xsd, r2 + "/*[local-name()='definition']"));
		String a1 = appinfo + "/*[local-name()='arcroleType'][@id='a1']";
		assertEquals("http://example.com/arcrole/a1", Sheet.value(xsd, a1 + "/@arcroleURI"));
		assertEquals("undirected", Sheet.value(xsd, a1 + "/@cyclesAllowed"));
		assertEquals("Defined in a cell", Sheet.value(xsd, a1 + "/*[local-name()='definition']"));
		assertEquals("link:definitionArc", Sheet.value(xsd, a1 + "/*[local-name()='usedOn'][1]"));
		assertEquals("link:footnoteArc", Sheet.value(xsd, a1 + "/*[local-name()='usedOn'][2]"));
		// a space after a comma of a used-on list
		assertEquals(2, Sheet.select(xsd, appinfo + "/*[local-name()='roleType'][@id='r3']/*[local-name()='usedOn']").getLength());
		assertEquals(2, Sheet.select(xsd, appinfo + "/*[local-name()='arcroleType'][@id='a2']/*[local-name()='usedOn']").getLength());
	}

	@Test
	public void roleAndArcroleRules() throws Exception {
		copy(tmp.getRoot(), "ext.xsd");
		Sheet s = new Sheet(tmp.getRoot());
		// LOAD brings ext.xsd, which defines the arcrole reused below, into the DTS without a BOT
		// block.
		s.row("LOAD", null, null, "ext.xsd");
		s.row("ROLE", "r0", "P", "http://example.com/role/r0", "outside");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("ARCROLE", "a1", "D", "http://example.com/arcrole/ext-link", "again", "none");
		// "sometimes" is refused for cyclesAllowed, unlike undirected and any, which are accepted
		// elsewhere in this class.
		s.row("ARCROLE", "a2", "D", "http://example.com/arcrole/a2", "cycles", "sometimes");
		s.row("ARCROLE", "1bad", "D", "http://example.com/arcrole/a3", "bad id", "any");
		// A role URI from the XBRL 2003 spec counts as already defined in the DTS.
		s.row("ROLE", "r1", "P", "http://www.xbrl.org/2003/role/link", "standard");
		s.row("ROLE", "r2", "P", "http://example.com/role/r2", "first");
		// r3 repeats r2's URI and is refused, so only r2 is written.
		s.row("ROLE", "r3", "P", "http://example.com/role/r2", "second");
		s.row("EOT");
		s.run();
		assertTrue(s.log.toString(), s.logged("ROLE: instruction at Instructions!F5. Not inside BOT - EOT instructions block"));
		assertTrue(s.logged("Arcrole http://example.com/arcrole/ext-link is already defined in the DTS"));
		assertTrue(s.logged("Instructions!B8 ARCROLE: invalid value for cycles allowed"));
		assertTrue(s.logged("has an invalid value for the arcrole ID. The invalid value is \"1bad\""));
		assertTrue(s.logged("Role http://www.xbrl.org/2003/role/link is already defined in the DTS"));
		assertTrue(s.logged("Role http://example.com/role/r2 is already defined in the DTS"));
		Document xsd = s.xml("t.xsd");
		// Every arcrole row fails a check, so no arcroleType is written at all.
		assertEquals(0, Sheet.select(xsd, "//*[local-name()='arcroleType']").getLength());
		assertEquals("r2", Sheet.value(xsd, "//*[local-name()='roleType']/@id"));
		assertEquals(1, Sheet.select(xsd, "//*[local-name()='roleType']").getLength());
	}

	@Test
	public void loadMakesConceptsTypesAndArcrolesUsable() throws Exception {
		copy(tmp.getRoot(), "ext.xsd");
		Sheet s = new Sheet(tmp.getRoot());
		s.row("LOAD", null, null, "ext.xsd");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("CONCEPTS", null, null, null, "C!A1");
		s.row("BOL", null, null, "t-def.xml");
		s.row("BODEFLINK", "http://www.xbrl.org/2003/role/link");
		// The arc runs from a concept of the loaded ext.xsd to one defined in this schema, with an
		// arcrole that ext.xsd declares.
		s.row("DEFARC", "http://example.com/arcrole/ext-link", null, "ext_Revenue", "t_Sales");
		s.row("EODEFLINK");
		s.row("EOL");
		s.row("EOT");
		// Type and substitution group come only from the loaded schema.
		s.at("C", 0, 0, "t", "Sales", "t_Sales", "ext:ratingItemType", "ext:Head", null, "duration");
		s.at("C", 1, 0, "END");
		s.run();
		Document xsd = s.xml("t.xsd");
		assertEquals("ext:ratingItemType", Sheet.value(xsd, el("Sales", "type")));
		assertEquals("ext:Head", Sheet.value(xsd, el("Sales", "substitutionGroup")));
		assertEquals("duration", Sheet.value(xsd, el("Sales", "periodType")));
		// Using ext names makes the builder import ext.xsd by its path relative to t.xsd.
		assertEquals("ext.xsd", Sheet.value(xsd, "/*/*[local-name()='import'][@namespace='http://example.com/ext']/@schemaLocation"));
		assertEquals("http://example.com/ext", xsd.getDocumentElement().lookupNamespaceURI("ext"));
		Document def = s.xml("t-def.xml");
		String arc = "//*[local-name()='definitionArc']";
		assertEquals("http://example.com/arcrole/ext-link", Sheet.value(def, arc + "/@*[local-name()='arcrole']"));
		// The loc whose label equals the arc's from attribute must point into ext.xsd by id.
		assertEquals("ext.xsd#ext_Revenue", Sheet.value(def, "//*[local-name()='loc'][@*[local-name()='label']=" + arc
				+ "/@*[local-name()='from']]/@*[local-name()='href']"));
		assertEquals("t.xsd#t_Sales", Sheet.value(def, "//*[local-name()='loc'][@*[local-name()='label']=" + arc
				+ "/@*[local-name()='to']]/@*[local-name()='href']"));
	}

	@Test
	public void importAndIncludeReferToExistingSchemas() throws Exception {
		copy(tmp.getRoot(), "ext.xsd");
		copy(tmp.getRoot(), "part.xsd");
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("IMPORT", null, null, "ext.xsd");
		s.row("INCLUDE", null, null, "part.xsd");
		s.row("CONCEPTS", null, null, null, "C!A1");
		s.row("EOT");
		s.at("C", 0, 0, "t", "Tup", "t_Tup", "Tuple!A1", "xbrli:tuple");
		// t:Part, declared only in the included schema, serves as a substitution group.
		s.at("C", 1, 0, "t", "Sub", "t_Sub", "xbrli:stringItemType", "t:Part", null, "instant");
		s.at("C", 2, 0, "END");
		// An all compositor keeps its two optional refs in sheet order.
		s.at("Tuple", 0, 0, "all", null, null, 1, 1);
		s.at("Tuple", 1, 0, "element", "t", "Part", 0, 1);
		s.at("Tuple", 2, 0, "element", "ext", "Revenue", 0, 1);
		s.indent("Tuple", 1, 0, 1);
		s.indent("Tuple", 2, 0, 1);
		s.run();
		Document xsd = s.xml("t.xsd");
		assertEquals("ext.xsd", Sheet.value(xsd, "/*/*[local-name()='import'][@namespace='http://example.com/ext']/@schemaLocation"));
		assertEquals("part.xsd", Sheet.value(xsd, "/*/*[local-name()='include']/@schemaLocation"));
		// The included namespace is not imported as well.
		assertEquals(0, Sheet.select(xsd, "/*/*[local-name()='import'][@namespace='http://example.com/t']").getLength());
		String all = EL + "[@name='Tup']//*[local-name()='all']";
		assertEquals("t:Part", Sheet.value(xsd, all + "/*[1]/@ref"));
		assertEquals("ext:Revenue", Sheet.value(xsd, all + "/*[2]/@ref"));
		assertEquals("t:Part", Sheet.value(xsd, el("Sub", "substitutionGroup")));
		assertEquals("instant", Sheet.value(xsd, el("Sub", "periodType")));
	}

	@Test
	public void loadImportIncludeErrors() throws Exception {
		File root = tmp.getRoot();
		copy(root, "ext.xsd");
		copy(root, "part.xsd");
		// A linkbase file is valid XML but not a schema, so IMPORT refuses it.
		Files.write(new File(root, "lb.xml").toPath(), "<link:linkbase xmlns:link='http://www.xbrl.org/2003/linkbase'/>".getBytes());
		Sheet s = new Sheet(root);
		s.row("LOAD", null, null, "missing.xsd");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("IMPORT", null, null, "lb.xml");
		// The space makes the location an invalid URI, reported at its file cell E7.
		s.row("IMPORT", null, null, "my schema.xsd");
		s.row("BOL", null, null, "t-def.xml");
		// INCLUDE is refused inside the BOL block even though part.xsd is a valid schema.
		s.row("INCLUDE", null, null, "part.xsd");
		s.row("EOL");
		s.row("EOT");
		s.run();
		assertTrue(s.log.toString(), s.logged("LOAD: Cannot read file at:Instructions!E4"));
		assertTrue(s.logged("IMPORT: lb.xml is not a taxonomy schema"));
		assertTrue(s.logged("IMPORT: invalid URI at:Instructions!E7"));
		assertTrue(s.logged("INCLUDE: exist inside a BOL - EOL blobk. This is not legal."));
		// None of the refused rows adds an import or include to t.xsd.
		assertEquals(0, Sheet.select(s.xml("t.xsd"), "/*/*[local-name()='include' or local-name()='import']").getLength());

		// a LOAD without its file cancels the run in phase 2
		Sheet empty = new Sheet(tmp.newFolder());
		// A LOAD row with no file column is fatal in phase 2, as for BOT.
		empty.row("LOAD");
		try {
			empty.run();
			fail("a LOAD without its file ran");
		} catch (TaxonomyBuilderException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("errors in the excel about the imported schemas"));
		}

		// a loaded schema whose import is missing stops the run before phase 3
		File broken = tmp.newFolder();
		// bad.xsd imports none.xsd, which is never written, so loading its DTS fails.
		Files.write(new File(broken, "bad.xsd").toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://example.com/bad'>"
				+ "<xs:import namespace='http://example.com/none' schemaLocation='none.xsd'/></xs:schema>").getBytes());
		Sheet bad = new Sheet(broken);
		bad.row("LOAD", null, null, "bad.xsd");
		bad.row("BOT", "http://example.com/t", "t", "t.xsd");
		bad.row("EOT");
		// This failure is logged and run() returns normally instead of throwing.
		bad.run();
		assertTrue(bad.log.toString(), bad.logged("IMPORT: The DTS cannot be loaded due to the following problem:"));
		// Nothing is written, because the run ends before t.xsd is produced.
		assertFalse(new File(broken, "t.xsd").exists());
	}
}
