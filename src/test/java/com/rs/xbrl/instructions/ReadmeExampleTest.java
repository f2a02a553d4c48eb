/*
 * Runs the README's example rows: a BOT/EOT block that writes demo.xsd with two concepts from the
 * Concepts table, and a BOL/EOL block inside it that writes the label linkbase demo-lab.xml. Both
 * files are then checked through XPath.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The README's example sheet: a schema with two concepts and a label linkbase.
 */
public class ReadmeExampleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void schemaWithTwoConceptsAndLabels() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/demo", "demo", "demo.xsd");
		s.row("CONCEPTS", null, null, null, "Concepts!A2");
		s.row("BOL", null, null, "demo-lab.xml");
		// The LABELLINK row reads label text from column J and concepts from column A of the same
		// table, both starting at row 2.
		s.row("LABELLINK", "http://www.xbrl.org/2003/role/link", "en", null, "Concepts!J2", "Concepts!A2", "http://www.xbrl.org/2003/role/label");
		s.row("EOL");
		s.row("EOT");
		s.at("Concepts", 1, 0, "demo", "Assets", "demo_Assets", "xbrli:monetaryItemType", "xbrli:item", "debit", "instant", "false", "true", "Assets");
		s.at("Concepts", 2, 0, "demo", "Equity", "demo_Equity", "xbrli:monetaryItemType", "xbrli:item", "credit", "instant", "false", "true", "Equity");
		s.at("Concepts", 3, 0, "END");
		s.run();
		Document xsd = s.xml("demo.xsd");
		assertEquals("http://example.com/demo", Sheet.value(xsd, "/*/@targetNamespace"));
		assertEquals("debit", Sheet.value(xsd, "//*[local-name()='element'][@name='Assets']/@*[local-name()='balance']"));
		assertEquals("credit", Sheet.value(xsd, "//*[local-name()='element'][@name='Equity']/@*[local-name()='balance']"));
		assertEquals("demo-lab.xml", Sheet.value(xsd, "//*[local-name()='linkbaseRef']/@*[local-name()='href']"));
		Document lab = s.xml("demo-lab.xml");
		// The query goes from the label whose text is Equity to the labelArc that ends at it, then
		// to the loc that arc starts from, so the href proves the label is linked to the Equity
		// concept.
		assertEquals("demo.xsd#demo_Equity",
				Sheet.value(lab, "//*[local-name()='loc'][@*[local-name()='label']=//*[local-name()='labelArc'][@*[local-name()='to']="
						+ "//*[local-name()='label'][.='Equity']/@*[local-name()='label']]/@*[local-name()='from']]/@*[local-name()='href']"));
	}
}
