/*
 * Runs InfosetBuilder in a child JVM against the is.xsd taxonomy resource and checks three
 * results: a workbook with the DTSInformation sheet first, one sheet per presentation role and a
 * Concepts sheet; an XML table that lists both roles; and a failed run that writes nothing when
 * two sheets would get the same name. run() always puts the -i input before the test's own
 * arguments, collects everything the child prints in output and returns its exit code. Each test
 * passes output as the assertion message, so a failed check also shows what the tool printed.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * InfosetBuilder on the small taxonomy in src/test/resources/infoset (two presentation roles, labels in en and de).
 * main() keeps its state in static fields and ends with System.exit, so each run is its own JVM, started as the
 * README starts it.
 */
public class InfosetBuilderTest {
	private static final String BALANCE = "http://example.com/infoset/role/BalanceSheet";
	private static final String INCOME = "http://example.com/infoset/role/Income";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String output;

	private static File resource(String name) throws Exception {
		return new File(InfosetBuilderTest.class.getResource("/infoset/" + name).toURI());
	}

	/**
	 * The child's output is read to end of stream before waitFor, because a child blocked on a
	 * full pipe would never exit. redirectErrorStream merges stderr into the same pipe, so this
	 * one loop drains both.
	 */
	private int run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), InfosetBuilder.class.getName()));
		cmd.add("-i");
		cmd.add(resource("is.xsd").toURI().toString());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		}
		// waitFor with a timeout returns false while the child still runs, so a hung tool fails
		// the test instead of stopping the build. It also guarantees that exitValue below does not
		// throw.
		assertTrue("InfosetBuilder did not end", p.waitFor(120, TimeUnit.SECONDS));
		output = out.toString("UTF-8");
		return p.exitValue();
	}

	/**
	 * CellReference turns an A1 reference into zero-based indexes, so "C5" reads row 4, column 2.
	 * A missing row or cell throws NullPointerException, which ends the test with an error rather
	 * than a failed assertion.
	 */
	private static String text(XSSFSheet sheet, String ref) {
		CellReference r = new CellReference(ref);
		return sheet.getRow(r.getRow()).getCell(r.getCol()).getStringCellValue();
	}

	@Test
	public void excelHoldsBothTreesWithLabels() throws Exception {
		File book = new File(tmp.getRoot(), "book.xls");
		// With -l de,en the tree cells below hold the German texts.
		int exit = run("-o", book.getPath(), "-l", "de,en");
		assertEquals(output, 0, exit);
		try (XSSFWorkbook wb = new XSSFWorkbook(book)) {
			assertEquals("DTSInformation", wb.getSheetName(0));
			XSSFSheet balance = wb.getSheet("Balance sheet");
			XSSFSheet income = wb.getSheet("Income statement");
			// each level one column to the right, children in arc order
			assertEquals("Bilanz", text(balance, "C5"));
			assertEquals("Aktiva", text(balance, "D6"));
			assertEquals("Kasse", text(balance, "E7"));
			assertEquals("Eigenkapital", text(balance, "D8"));
			assertEquals("Gewinn- und Verlustrechnung", text(income, "C5"));
			assertEquals("Umsatz", text(income, "D6"));
			// the arc's preferredLabel (totalLabel)
			assertEquals("Gewinn gesamt", text(income, "D7"));
			assertEquals("Income statement", text(wb.getSheet("DTSInformation"), "C6"));
			// only the concepts (item and tuple substitution groups), not xbrli:item, xbrli:tuple or link:part
			List<String> concepts = new ArrayList<String>();
			// getLastRowNum is zero-based and inclusive, and the loop starts at index 2, which is
			// sheet row 3. The r + 1 turns the index back into an A1 row number, so r = 2 reads
			// C3.
			for (int r = 2; r <= wb.getSheet("Concepts").getLastRowNum(); r++) {
				concepts.add(text(wb.getSheet("Concepts"), "C" + (r + 1)));
			}
			assertEquals(Arrays.asList("is:BalanceSheet", "is:Assets", "is:Cash", "is:Equity", "is:Income", "is:Revenue", "is:Profit"), concepts);
		}
	}

	@Test
	public void mappingTableListsBothRoles() throws Exception {
		File table = new File(tmp.getRoot(), "table.xml");
		int exit = run("-g", table.getPath());
		assertEquals(output, 0, exit);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(table);
		NodeList inputs = doc.getElementsByTagName("input");
		assertEquals(2, inputs.getLength());
		assertEquals(BALANCE, inputs.item(0).getTextContent());
		assertEquals(INCOME, inputs.item(1).getTextContent());
		assertEquals(2, doc.getElementsByTagName("output").getLength());
	}

	@Test
	public void duplicateSheetNameStops() throws Exception {
		File book = new File(tmp.getRoot(), "book.xls");
		int exit = run("-t", resource("dup-sheet.xml").getPath(), "-o", book.getPath());
		assertNotEquals(output, 0, exit);
		assertTrue(output, output.contains("Duplicate sheet name [Statements]"));
		// The run stops before the workbook file is created, so no partial book is left behind.
		assertFalse(book.exists());
	}
}
