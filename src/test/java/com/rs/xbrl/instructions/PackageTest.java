/*
 * Builds instruction sheets whose XBRLPACK rows zip a generated taxonomy into a package and whose
 * CATALOG rows copy that zip into a packages folder. It then checks the zip's entries, manifest
 * and catalog, or the messages logged for bad rows. Each test starts from the shared sheet()
 * tables, adds its own instruction rows, runs the sheet and reads the result back through ZipFile
 * and DOM parsing. The packages folder is named by a system property that packagesFolder sets
 * before every test and clearPackagesFolder removes afterwards, so the property does not leak into
 * other tests.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * XBRLPACK (a Taxonomy Packages 1.0 zip) and CATALOG (a copy into the folder of taxonomy packages).
 */
public class PackageTest {
	/**
	 * Name of the system property through which the run finds the folder that CATALOG copies into.
	 */
	private static final String PACKAGES = "xbrl.taxonomyPackages";
	/**
	 * XPath step prefix that matches children of taxonomyPackage by local name, so no namespace
	 * prefix is needed; callers close it with a name and "']".
	 */
	private static final String TP = "*[local-name()='taxonomyPackage']/*[local-name()='";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File packages;

	@Before
	public void packagesFolder() {
		// The folder itself is not created here; the second test relies on it never appearing when
		// every CATALOG row fails.
		packages = new File(tmp.getRoot(), "packages");
		System.setProperty(PACKAGES, packages.getPath());
	}

	@After
	public void clearPackagesFolder() {
		System.clearProperty(PACKAGES);
	}

	/** A taxonomy tax/t.xsd with one concept, and the tables that XBRLPACK rows point to. */
	private Sheet sheet() {
		Sheet s = new Sheet(tmp.getRoot());
		s.row("BOT", "http://example.com/t", "t", "tax/t.xsd");
		s.row("CONCEPTS", null, null, null, "Concepts!A2");
		s.row("EOT");
		s.at("Concepts", 1, 0, "t", "Assets", "t_Assets", "xbrli:monetaryItemType", "xbrli:item", "debit", "instant", "false", "true", "Assets");
		s.at("Concepts", 2, 0, "END");
		s.at("Desc", 0, 0, "en", "Test", "A test package");
		s.at("Desc", 1, 0, "end");
		s.at("Remap", 0, 0, "http://example.com/", "tax/");
		s.at("Remap", 1, 0, "end");
		s.at("Entry", 0, 0, "en", "Main", "Main entry", "Urls!A1");
		s.at("Entry", 1, 0, "fr", "Principal", null, "Urls!A1");
		s.at("Entry", 2, 0, "end");
		s.at("Urls", 0, 0, "http://example.com/t.xsd");
		s.at("Urls", 1, 0, "end");
		s.at("Comp", 0, 0, "tax", "tax");
		s.at("Comp", 1, 0, "book.xlsx", "extra/book.xlsx");
		s.at("Comp", 2, 0, "end");
		s.at("Pub", 0, 0, "en", "Example Inc");
		s.at("Pub", 1, 0, "end");
		return s;
	}

	/**
	 * Namespace awareness is switched on so the tp: and cat: queries made on the parsed entries
	 * see real namespaces; the entry stream is closed once it has been parsed.
	 */
	private static Document entry(ZipFile z, String name) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		try (InputStream in = z.getInputStream(z.getEntry(name))) {
			return f.newDocumentBuilder().parse(in);
		}
	}

	@Test
	public void packageWithManifestCatalogAndFiles() throws Exception {
		Sheet s = sheet();
		// Value index n is parameter n: description table, version, zip path, remap table, entry
		// table, content table, identifier, licence name, licence URL, publisher table, publisher
		// URL, country and publication date. The zip name pk becomes the folder that prefixes
		// every entry.
		s.row("XBRLPACK", "Desc!A1", "1.0", "out/pk.zip", "Remap!A1", "Entry!A1", "Comp!A1", "urn:example:pk", "Apache",
				"http://www.apache.org/licenses/LICENSE-2.0", "Pub!A1", "http://example.com", "fr", new Date(1500000000000L));
		s.row("CATALOG", null, null, "out/pk.zip");
		s.run();
		assertFalse(s.log.toString(), s.logged("ERROR") || s.logged("WARN"));
		try (ZipFile z = new ZipFile(new File(tmp.getRoot(), "out/pk.zip"))) {
			List<String> names = new ArrayList<String>();
			for (ZipEntry e : Collections.list(z.entries())) {
				names.add(e.getName());
			}
			// The Comp table maps a source path to a path inside the package: the tax folder keeps
			// its name and book.xlsx moves to extra/book.xlsx.
			assertEquals("[pk/META-INF/taxonomyPackage.xml, pk/META-INF/catalog.xml, pk/tax/t.xsd, pk/extra/book.xlsx]", names.toString());
			Document tp = entry(z, "pk/META-INF/taxonomyPackage.xml");
			assertEquals("identifier name description version license publisher publisherURL publisherCountry publicationDate entryPoints",
					TableTest.join(tp, "/tp:taxonomyPackage/*", true));
			// The country given as fr is written upper-cased as FR.
			assertEquals("urn:example:pk Test A test package 1.0 Example Inc http://example.com FR",
					TableTest.join(tp, "/tp:taxonomyPackage/*[not(self::tp:license or self::tp:publicationDate or self::tp:entryPoints)]", false));
			assertEquals("en en en Apache http://www.apache.org/licenses/LICENSE-2.0", TableTest.v(tp, "concat(//tp:name/@xml:lang,' ',"
					+ "//tp:description/@xml:lang,' ',//tp:publisher/@xml:lang,' ',//tp:license/@name,' ',//tp:license/@href)"));
			assertTrue(TableTest.v(tp, "//tp:publicationDate").matches("2017-07-1[45]"));
			// Both Entry rows point at Urls!A1 and form one entryPoint with an English and a
			// French name; the French row has no description, so only one description element
			// appears.
			assertEquals("name description name entryPointDocument", TableTest.join(tp, "//tp:entryPoint/*", true));
			assertEquals("Main Principal fr http://example.com/t.xsd", TableTest.v(tp, "concat(//tp:entryPoint/tp:name[1],' ',"
					+ "//tp:entryPoint/tp:name[2],' ',//tp:entryPoint/tp:name[2]/@xml:lang,' ',//tp:entryPointDocument/@href)"));
			Document cat = entry(z, "pk/META-INF/catalog.xml");
			// The rewritePrefix gains ../ because catalog.xml sits in META-INF, one level below
			// the remapped tax folder.
			assertEquals("http://example.com/ ../tax/", TableTest.v(cat, "concat(/cat:catalog/cat:rewriteURI/@uriStartString,' ',"
					+ "/cat:catalog/cat:rewriteURI/@rewritePrefix)"));
			assertEquals("http://example.com/t", Sheet.value(entry(z, "pk/tax/t.xsd"), "/*/@targetNamespace"));
		}
		// Equal sizes show that the CATALOG row copied out/pk.zip into the packages folder under
		// its own file name.
		assertEquals(new File(tmp.getRoot(), "out/pk.zip").length(), new File(packages, "pk.zip").length());
	}

	@Test
	public void optionalValuesThatAreDroppedAndRequiredOnesMissing() throws Exception {
		Sheet s = sheet();
		// Cell references in the expected messages count from row 4, so after the three rows of
		// sheet() this first XBRLPACK is row 7; value index n sits in column n+2, which puts
		// parameter 11 in M and parameter 12 in N.
		s.row("XBRLPACK", "Desc!A1", null, "a.zip", "Remap!A1", "Entry!A1", "Comp!A1", null, "Apache", null, "Pub!A1", "not a uri", "FRA");
		// b.zip lacks the description table and c.zip the content table, and neither zip is
		// created.
		s.row("XBRLPACK", null, "1.0", "b.zip", "Remap!A1", "Entry!A1", "Comp!A1");
		s.row("XBRLPACK", "Desc!A1", "1.0", "c.zip", "Remap!A1", "Entry!A1");
		// d.zip points its content table past the end marker of the Urls table and gives a licence
		// URL without a name, yet it is still written.
		s.row("XBRLPACK", "Desc!A1", "1.0", "d.zip", "Remap!A1", "Entry!A1", "Urls!A3", null, null, "http://example.com/licence");
		s.row("CATALOG", null, null, "missing.zip");
		s.row("CATALOG");
		s.run();
		assertTrue(s.log.toString(), s.logged("XBRLPACK: Shall contain a value on parameter 2 'version'"));
		assertTrue(s.logged("XBRLPACK: There is a value for parameter 8 'License Name' without a value for parameter 9 'License URL'"));
		assertTrue(s.logged("XBRLPACK: Parameter 11 at Instructions!M7 must be a valid URI. not a uri"));
		assertTrue(s.logged("XBRLPACK: Parameter 12 at Instructions!N7 must be a valid country code"));
		assertTrue(s.logged("XBRLPACK: Must contain a value on parameter 1 'description table'"));
		assertTrue(s.logged("XBRLPACK: Shall contain a value on parameter 6 'content table'"));
		assertTrue(s.logged("XBRLPACK: There is a value for parameter 9 'License URL' without a value for parameter 8 'License Name'"));
		assertTrue(s.logged("XBRLPACK: Adding entries to ZIP file; no URL found at Urls!A3. missing end?"));
		assertTrue(s.logged("CATALOG: file missing.zip does not exists at "));
		assertTrue(s.logged("CATALOG: Must contain a value on parameter 3 'file name'"));
		// Only a.zip and d.zip come from XBRLPACK rows; book.xlsx and tax are produced by the run
		// itself.
		assertEquals("[a.zip, book.xlsx, d.zip, tax]", sorted(tmp.getRoot().list(), "packages"));
		try (ZipFile z = new ZipFile(new File(tmp.getRoot(), "a.zip"))) {
			Document tp = entry(z, "a/META-INF/taxonomyPackage.xml");
			// a new identifier; no licence, publisher URL, country or date
			assertTrue(Sheet.value(tp, "/" + TP + "identifier']").length() > 10);
			assertEquals("0 0 0 0 1", Sheet.value(tp, "concat(count(/" + TP + "license']),' ',count(/" + TP + "publisherURL']),' ',count(/" + TP
					+ "publisherCountry']),' ',count(/" + TP + "publicationDate']),' ',count(/" + TP + "publisher']))"));
		}
		try (ZipFile z = new ZipFile(new File(tmp.getRoot(), "d.zip"))) {
			// Two entries against four for the full package: no content was added after the Urls
			// lookup failed.
			assertEquals(2, z.size());
		}
		// Both CATALOG rows failed, so the packages folder was never made.
		assertFalse(packages.exists());
	}

	/**
	 * Drops the names equal to without and sorts the rest, because File.list returns names in no
	 * fixed order.
	 */
	private static String sorted(String[] names, String without) {
		List<String> l = new ArrayList<String>();
		for (String n : names) {
			if (!n.equals(without)) {
				l.add(n);
			}
		}
		Collections.sort(l);
		return l.toString();
	}
}
