package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rs.lic.LicenseVerificationException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starting the builder and running a sheet.
 */
public class TaxonomyBuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void constructorRefusesWithoutLicence() throws Exception {
		try {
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
		s.wb.setSheetName(0, "Other");
		s.run();
		assertTrue(s.log.toString(), s.logged("Sheet 'Instructions' not found!"));
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void commentsUnknownNamesAndEnd() throws Exception {
		Sheet s = new Sheet(tmp.getRoot());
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
}
