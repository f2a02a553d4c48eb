/*
 * Builds a workbook through the Sheet helper in a JUnit temporary folder, runs the taxonomy
 * builder on it, and checks the log text and the written schemas and linkbases by XPath.
 * Instruction rows go into the sheet Instructions in the order of the row() calls. The first row
 * lands at sheet row 4, with its operation in column B and its parameters from column C on. The
 * cell references in the expected messages rely on that layout: the sixth row is row 9, so its
 * first parameter cell is C9. at() fills other sheets by zero-based row and column, so
 * at("Macros", 1, 1, …) is cell B2. Each test makes its own Sheet, calls run() once and only then
 * reads the output.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rs.lic.LicenseVerificationException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Starting the builder and running a sheet: phases, comments, END, unknown names; NOP, LOG, VERSION, CLEAR, NAMEDEF,
 * NAME2QNAME, COPY, MACRO, CALL and RETURN.
 */
public class TaxonomyBuilderTest {
	/**
	 * XPath for roleType elements matched by local name, so the prefix the builder gives the link
	 * namespace does not matter; the tests add predicates for id, position, usedOn and definition.
	 */
	private static final String ROLE = "//*[local-name()='roleType']";

	/**
	 * Each test gets an empty folder that JUnit deletes afterwards; one test counts its entries,
	 * and the VERSION test takes two subfolders so its two runs do not write the same t.xsd.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void constructorRefusesWithoutLicence() throws Exception {
		try {
			// book.xlsx is never created, so the exception the test expects can only come from a
			// check made before the workbook is read.
			new TaxonomyBuilder(new File(tmp.getRoot(), "book.xlsx").toURI(), "Instructions");
			fail("the licence check passed");
		} catch (LicenseVerificationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("does not support XBRL Taxonomy creation"));
		}
	}

	@Test
	public void missingSheetIsLoggedAndNothingIsWritten() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("EOT");
		// Renaming the only sheet leaves no sheet named Instructions, so no row runs, not even
		// BOT.
		s.wb.setSheetName(0, "Other");
		s.run();
		assertTrue(s.log.toString(), s.logged("Sheet 'Instructions' not found!"));
		// Exactly one entry may remain in the folder; a written t.xsd would make it two.
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void commentsUnknownNamesAndEnd() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		// A leading ! marks a row as ignored: it is logged without the ! and never looked up. The
		// lower-case name on the next row is upper-cased before its lookup fails. END stops
		// reading, so the row after it never reaches the log.
		s.row("!NOSUCH1");
		s.row("nosuch2");
		s.row("END");
		s.row("NOSUCH3");
		s.run();
		assertTrue(s.log.toString(), s.logged("Unknown operation NOSUCH2"));
		assertTrue(s.logged("Ignored instruction NOSUCH1"));
		assertFalse(s.logged("Unknown operation !NOSUCH1"));
		assertFalse(s.logged("NOSUCH3"));
	}

	/**
	 * Puts the classpath resource /schema/ext.xsd into the folder so rows can name it as ext.xsd;
	 * Files.copy without options throws if the file already exists, so a test calls this at most
	 * once.
	 */
	private void copyExt() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/schema/ext.xsd")) {
			Files.copy(in, new File(tmp.getRoot(), "ext.xsd").toPath());
		}
	}

	/**
	 * Joins the text of every usedOn of the role with that id, in document order and separated by
	 * one space, e.g. "gen:link link:footnoteLink"; a role without usedOn, or no such role, gives
	 * the empty string.
	 */
	private static String usedOn(Document xsd, String roleId) throws Exception {
		StringBuilder sb = new StringBuilder();
		org.w3c.dom.NodeList l = Sheet.select(xsd, ROLE + "[@id='" + roleId + "']/*[local-name()='usedOn']");
		for (int i = 0; i < l.getLength(); i++) {
			sb.append(i > 0 ? " " : "").append(l.item(i).getTextContent());
		}
		return sb.toString();
	}

	@Test
	public void phasesLoadEverySchemaBeforeBuilding() throws Exception {
		// the LOAD on the last row already serves the CONCEPTS above it: phase 2 reads every row before phase 3
		copyExt();
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("CONCEPTS", null, null, null, "C!A1");
		s.row("EOT");
		s.row("LOAD", null, null, "ext.xsd");
		// The fourth cell becomes the element's type; its prefix ext is declared by no row of this
		// workbook, so it can only be resolved through the schema that LOAD reads.
		s.at("C", 0, 0, "t", "Rating", "t_Rating", "ext:ratingItemType", "xbrli:item", null, "instant");
		s.at("C", 1, 0, "END");
		s.run();
		Document xsd = s.xml("t.xsd");
		assertEquals("ext:ratingItemType", Sheet.value(xsd, "//*[local-name()='element'][@name='Rating']/@type"));
		// The import shows that ext.xsd was read for its target namespace and is referenced from
		// t.xsd by its relative location.
		assertEquals("ext.xsd", Sheet.value(xsd, "/*/*[local-name()='import'][@namespace='http://example.com/ext']/@schemaLocation"));
		// Comparing positions in the log shows that all loading is done before the DTS is built.
		assertTrue(s.log.indexOf("TRACE Phase 2: Loading schemas in IMPORT, LOAD and REF instructions.") < s.log
				.indexOf("TRACE Phase 3: Building the DTS."));
	}

	@Test
	public void nopAndLog() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		s.row("NOP", "first step");
		// From here on only WARN and above reach the log, so neither the TRACE line nor the text
		// of the next NOP appears; the change itself is logged at the new level.
		s.row("LOG", "WARN");
		s.row("NOP", "hidden step");
		// Back at INFO, the test expects the NOP text itself as an INFO line, without the cell
		// reference.
		s.row("LOG", "INFO");
		s.row("NOP", "shown step");
		// LOG with no level is the sixth row, sheet row 9, so the error names its empty parameter
		// cell C9.
		s.row("LOG");
		s.run();
		assertTrue(s.log.toString(), s.log.contains("TRACE Instructions!B4 NOP: first step"));
		assertTrue(s.log.contains("WARN LOG: Log level changed to: WARN"));
		assertFalse(s.logged("hidden step"));
		assertTrue(s.log.contains("INFO LOG: Log level changed to: INFO"));
		assertTrue(s.log.contains("INFO shown step"));
		assertTrue(s.logged("LOG: Cannot read new log level at:Instructions!C9"));
	}

	@Test
	public void versionSelectsTupleIdOrAttributesTable() throws Exception {
		Sheet[] runs = { new Sheet(tmp.newFolder()), new Sheet(tmp.newFolder()) };
		runs[0].row("VERSION", "two");
		// A number is accepted where the text "two" is not; the output below shows 2.9 selecting
		// the attributes table.
		runs[1].row("VERSION", 2.9);
		for (Sheet s : runs) {
			s.row("BOT", "http://example.com/t", "t", "t.xsd");
			s.row("CONCEPTS", null, null, null, "C!A1");
			s.row("EOT");
			// The tenth cell points the concept A at the attributes table Attrs!A1; the tuple Tup
			// has Tuple!A1 where a type would stand, and takes its content model from there.
			s.at("C", 0, 0, "t", "A", "t_A", "xbrli:stringItemType", "xbrli:item", null, "instant", null, null, "Attrs!A1");
			s.at("C", 1, 0, "t", "Tup", "t_Tup", "Tuple!A1", "xbrli:tuple");
			s.at("C", 2, 0, "END");
			s.at("Attrs", 0, 0, "t", "code", "STRING", "A1");
			s.at("Attrs", 1, 0, "END");
			s.at("Tuple", 0, 0, "sequence", null, null, 1, 1);
			s.at("Tuple", 1, 0, "element", "t", "A", 1, 1);
			s.indent("Tuple", 1, 0, 1);
			s.run();
		}
		// "two" fails conversion at its parameter cell C4, and the run goes on as with no VERSION
		// row: the tuple gets an id attribute of type xs:ID, and the attributes table is ignored.
		assertTrue(runs[0].log.toString(), runs[0].logged("VERSION: Parameter value cannot be converted to an integer:Instructions!C4"));
		String id = "//*[local-name()='element'][@name='Tup']//*[local-name()='attribute'][@name='id']/@type";
		String code = "//*[local-name()='element'][@name='A']/@*[local-name()='code']";
		Document v1 = runs[0].xml("t.xsd");
		assertEquals("xs:ID", Sheet.value(v1, id));
		// An empty string from Sheet.value means that no node matched, here that A has no code
		// attribute.
		assertEquals("", Sheet.value(v1, code));
		Document v2 = runs[1].xml("t.xsd");
		assertEquals("", Sheet.value(v2, id));
		assertEquals("A1", Sheet.value(v2, code));
	}

	@Test
	public void namedefDeclaresNamespaces() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		// Declared before BOT, the gen prefix is known when r1's usedOn is read, so gen:link is
		// kept, and the prefix is written on the schema root.
		s.row("NAMEDEF", "http://xbrl.org/2008/generic", "gen");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("NAMEDEF", "http://example.com/foo", "foo");
		s.row("ROLE", "r1", "gen:link", "http://example.com/role/r1", "generic");
		s.row("BOL", null, null, "t-lab.xml");
		// Inside BOL..EOL the declaration goes to that linkbase only, not to t.xsd.
		s.row("NAMEDEF", "http://example.com/bar", "bar");
		s.row("EOL");
		// There is no prefix, so the error names D11, the prefix cell of this eighth row.
		s.row("NAMEDEF", "http://example.com/none");
		s.row("EOT");
		s.run();
		Document xsd = s.xml("t.xsd");
		assertEquals("gen:link", usedOn(xsd, "r1"));
		assertEquals("http://xbrl.org/2008/generic", xsd.getDocumentElement().lookupNamespaceURI("gen"));
		assertEquals("http://example.com/foo", xsd.getDocumentElement().lookupNamespaceURI("foo"));
		assertEquals(null, xsd.getDocumentElement().lookupNamespaceURI("bar"));
		assertEquals("http://example.com/bar", s.xml("t-lab.xml").getDocumentElement().lookupNamespaceURI("bar"));
		assertTrue(s.log.toString(), s.logged("NAMEDEF: Cannot read parameter at:Instructions!D11"));
	}

	@Test
	public void name2qnameNamesStandForQNames() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		// The table at Names!A1 maps a name to a prefix and a local name; the names then stand for
		// QNames in concept types, substitution groups and usedOn lists.
		s.row("NAME2QNAME", null, null, "Names!A1");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("CONCEPTS", null, null, null, "C!A1");
		// The usedOn list is split at commas; footnotes is replaced by its QName, while late,
		// whose Names row comes after the unreadable one, adds no usedOn.
		s.row("ROLE", "r1", "footnotes,late", "http://example.com/role/r1", "named");
		s.row("EOT");
		// A NAME2QNAME after EOT still runs; Nowhere is no cell reference, so the error names its
		// cell E9.
		s.row("NAME2QNAME", null, null, "Nowhere");
		s.at("Names", 0, 0, "money", "xbrli", "monetaryItemType");
		s.at("Names", 1, 0, "itm", "xbrli", "item");
		s.at("Names", 2, 0, "footnotes", "link", "footnoteLink");
		// The prefix nope is declared nowhere, so this row is logged as unreadable at Names!B4.
		s.at("Names", 3, 0, "bad", "nope", "x");
		s.at("Names", 4, 0, "late", "link", "labelLink");
		s.at("Names", 5, 0, "END");
		s.at("C", 0, 0, "t", "Cash", "t_Cash", "money", "itm", "debit", "instant");
		s.at("C", 1, 0, "END");
		s.run();
		Document xsd = s.xml("t.xsd");
		String cash = "//*[local-name()='element'][@name='Cash']";
		assertEquals("xbrli:monetaryItemType", Sheet.value(xsd, cash + "/@type"));
		assertEquals("xbrli:item", Sheet.value(xsd, cash + "/@substitutionGroup"));
		assertEquals("debit", Sheet.value(xsd, cash + "/@*[local-name()='balance']"));
		assertEquals("link:footnoteLink", usedOn(xsd, "r1"));
		assertTrue(s.log.toString(), s.logged("Unable to read a QName at Names!B4"));
		assertTrue(s.logged("NAME2QNAME: Cannot read parameter at:Instructions!E9"));
	}

	@Test
	public void clearForgetsNamesAndNamespaces() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		s.row("NAMEDEF", "http://xbrl.org/2008/generic", "gen");
		s.row("NAME2QNAME", null, null, "Names!A1");
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("ROLE", "r1", "gen:link,footnotes", "http://example.com/role/r1", "before");
		// CLEAR drops both the gen prefix and the footnotes name. r2 keeps its definition but gets
		// no usedOn, and the undeclared gen is logged; r1, written before CLEAR, got both QNames.
		s.row("CLEAR");
		s.row("ROLE", "r2", "gen:link,footnotes", "http://example.com/role/r2", "after");
		s.row("EOT");
		s.at("Names", 0, 0, "footnotes", "link", "footnoteLink");
		s.at("Names", 1, 0, "END");
		s.run();
		Document xsd = s.xml("t.xsd");
		assertEquals("gen:link link:footnoteLink", usedOn(xsd, "r1"));
		assertEquals("", usedOn(xsd, "r2"));
		assertEquals("after", Sheet.value(xsd, ROLE + "[@id='r2']/*[local-name()='definition']"));
		assertTrue(s.log.toString(), s.logged("Cannot find a taxonomy where the prefix \"gen\" is used"));
	}

	@Test
	public void copyCopiesFilesAndPhase1RemovesEarlierCopies() throws Exception {
		File root = tmp.getRoot();
		copyExt();
		new File(root, "old").mkdirs();
		Files.write(new File(root, "old/stale.xsd").toPath(), "stale".getBytes());
		Sheet s = new Sheet(root);
		// A target ending in / is a folder, and the file keeps its name there, giving dir/ext.xsd;
		// missing folders are created, as copies/ is.
		s.row("COPY", null, "ext.xsd", "copies/ext-copy.xsd");
		s.row("COPY", null, "ext.xsd", "dir/");
		// The source is missing, so nothing is copied here. Phase 1 has already deleted this
		// target, and with it the folder old, before any row runs.
		s.row("COPY", null, "missing.xsd", "old/stale.xsd");
		s.run();
		byte[] ext = Files.readAllBytes(new File(root, "ext.xsd").toPath());
		assertTrue(java.util.Arrays.equals(ext, Files.readAllBytes(new File(root, "copies/ext-copy.xsd").toPath())));
		assertTrue(java.util.Arrays.equals(ext, Files.readAllBytes(new File(root, "dir/ext.xsd").toPath())));
		assertFalse(new File(root, "old").exists());
		assertTrue(s.log.toString(), s.logged("Source file does not exists or is not a file"));
	}

	@Test
	public void macroAndCallRunRowsElsewhereAndReturn() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		// MACRO jumps to Macros!B2 with the name-value pairs id and uri as variables, so ${id} and
		// ${uri} there are replaced. At RETURN the run goes on below the MACRO row, and the second
		// MACRO runs the same rows with m2.
		s.row("MACRO", "Macros!B2", "id", "m1", "uri", "http://example.com/role/m1");
		s.row("MACRO", "Macros!B2", "id", "m2", "uri", "http://example.com/role/m2");
		// CALL takes its target from its second parameter, column D, and runs the rows at
		// Macros!B5 without variables.
		s.row("CALL", null, "Macros!B5");
		s.row("ROLE", "after", "P", "http://example.com/role/after", "after the call");
		s.row("EOT");
		s.at("Macros", 1, 1, "ROLE", "${id}", "P", "${uri}", "Role ${id}");
		s.at("Macros", 2, 1, "RETURN");
		s.at("Macros", 4, 1, "ROLE", "c1", "L", "http://example.com/role/c1", "called");
		s.at("Macros", 5, 1, "RETURN");
		s.run();
		Document xsd = s.xml("t.xsd");
		// There are four roles, in the order the rows ran: both macro expansions, then the called
		// row, then the row after CALL.
		assertEquals(4, Sheet.select(xsd, ROLE).getLength());
		String[] ids = { "m1", "m2", "c1", "after" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], Sheet.value(xsd, ROLE + "[" + (i + 1) + "]/@id"));
		}
		assertEquals("http://example.com/role/m2", Sheet.value(xsd, ROLE + "[@id='m2']/@roleURI"));
		assertEquals("Role m2", Sheet.value(xsd, ROLE + "[@id='m2']/*[local-name()='definition']"));
	}

	@Test
	public void flowErrors() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "t.xsd");
		s.row("MACRO", "Macros!B2", "id", "m1");
		// The macro above returned at once, and its variables ended with it, so ${id} stays as
		// written and the role is refused.
		s.row("ROLE", "${id}", "P", "http://example.com/role/unbound", "variables end at RETURN");
		// The target text is no cell reference, and the test expects the same message as for an
		// empty parameter.
		s.row("MACRO", "no point");
		s.row("CALL", null, null);
		s.row("ROLE", "after", "P", "http://example.com/role/after", "goes on");
		s.row("EOT");
		s.at("Macros", 1, 1, "RETURN");
		s.run();
		assertTrue(s.log.toString(), s.logged("The invalid value is \"${id}\""));
		assertTrue(s.logged("Instructions!B7 MACRO: Must contain a value on parameter 1 'sheet point to jump to'"));
		assertTrue(s.logged("Instructions!B8 CALL: Must contain a value on parameter 2 'sheet point to jump to'"));
		// Only the row after the errors writes a role: the failing rows add nothing, and they do
		// not stop the run.
		assertEquals("after", Sheet.value(s.xml("t.xsd"), ROLE + "/@id"));
		assertEquals(1, Sheet.select(s.xml("t.xsd"), ROLE).getLength());
	}
}
