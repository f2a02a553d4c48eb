/*
 * Drives the dimension and DP-table instructions end to end. Each test writes instruction rows and
 * data cells into a Sheet rooted in a temporary folder, runs it, then reads the written d.xsd and
 * linkbase files back as DOM documents and checks the Sheet's log. base() lays down the taxonomy
 * every test starts from, while dimTable() and table() add the tables that DIMLINK and the DP
 * table instructions read. arcs() flattens a written linkbase into sorted one-line strings, so a
 * whole network can be compared in one equality check or searched line by line. Domain codes must
 * be defined by an earlier row before a later row names them.
 */
package com.rs.xbrl.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XBRL Dimensions instructions (DIMDEF, DOMAIN, DOMAINDEF, TYPEDDOMAIN, DIMLINK) and the DP tables (DPDOM, DPTABLE,
 * DPNOTTABLE, BODPTABLE ... EODPTABLE, DPDIM, DPCONCEPTS).
 */
public class DimensionsTest {
	/**
	 * Gives every test its own empty root for the Sheet's output, and JUnit deletes it afterwards,
	 * so files written by one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Prefix of the example roles. shorten() strips it, so R + "dom" appears as dom in the lines
	 * built by arcs().
	 */
	private static final String R = "http://example.com/role/";
	/**
	 * Prefix of the roles DIMLINK creates, such as GEN + "hypercube-definition/Hc1". shorten()
	 * strips it too, so the lines read hypercube-definition/Hc1.
	 */
	private static final String GEN = "http://www.xbrl.org/xbrldt/roles/";
	/**
	 * Namespace of the arc attributes read by arcs(). Attributes in this namespace are left out of
	 * the printed attribute list.
	 */
	private static final String XLINK = "http://www.w3.org/1999/xlink";

	/**
	 * A schema d.xsd with a primary item, an explicit dimension, three members and a hypercube, the roles dom and hc,
	 * the typed dimensions of dimensions/typed.xsd, and a members table M (order, concept, default, usable):
	 * AllCountries (default) with Spain and France (not usable) below it.
	 */
	private Sheet base() {
		// Every later table and instruction row is added to this Sheet, and nothing is read until
		// run() is called.
		Sheet s = new Sheet(tmp.getRoot());
		// The typed dimensions come from a test resource loaded by its URL, which is how the
		// ty:TypedAxis references in the typed-domain tests resolve.
		s.row("LOAD", null, null, getClass().getResource("/dimensions/typed.xsd").toString());
		s.row("BOT", "http://example.com/d", "d", "d.xsd");
		s.row("ROLE", "dom", "D", R + "dom", "Domains");
		s.row("ROLE", "hc", "D", R + "hc", "Hypercubes");
		// CONCEPTS is given C!A2. Row index 1 of a sheet is the row such a reference names, and
		// every table in this file relies on that.
		s.row("CONCEPTS", null, null, null, "C!A2");
		String[] c = { "Sales", "xbrli:item", "CountryAxis", "xbrldt:dimensionItem", "AllCountries", "xbrli:item", "Spain", "xbrli:item",
				"France", "xbrli:item", "Table", "xbrldt:hypercubeItem" };
		// The array holds name and substitution-group pairs, so pair i/2 goes to row i/2 + 1. For
		// example, i = 10 puts Table, a hypercubeItem, on row 6, and the END on row 7 closes the
		// table.
		for (int i = 0; i < c.length; i += 2) {
			s.at("C", i / 2 + 1, 0, "d", c[i], "d_" + c[i], "xbrli:stringItemType", c[i + 1], null, "duration", "true", "true");
		}
		s.at("C", 7, 0, "END");
		// M columns are order, prefix, concept, default flag and usable flag. AllCountries is the
		// default. The asserts show it as the target of dimension-default arcs, and France's false
		// shows up as usable=false on its domain-member arc.
		s.at("M", 1, 0, 1, "d", "AllCountries", "true");
		s.at("M", 2, 0, 2, "d", "Spain");
		s.at("M", 3, 0, 3, "d", "France", null, "false");
		s.at("M", 4, 0, "END");
		// Indenting the concept column of rows 2 and 3 by one level places Spain and France under
		// AllCountries, and that tree becomes the domain-member arcs.
		s.indent("M", 2, 2, 1);
		s.indent("M", 3, 2, 1);
		return s;
	}

	/**
	 * A dimensional definitions table on sheet T for DIMLINK: the dimension CountryAxis above column B, and one row
	 * per concept (type, domain code, concept in E:F, end marker in G).
	 */
	private static void dimTable(Sheet s, String[]... rows) {
		// Prefix and name of the dimension sit in B3 and B4, above the first data row, which is
		// row 5 and is given to DIMLINK as T!A5.
		s.at("T", 2, 1, "d");
		s.at("T", 3, 1, "CountryAxis");
		for (int i = 0; i < rows.length; i++) {
			// Columns: A holds the hypercube type, B the domain code, C and D are empty, E the
			// prefix, F the concept and G an x. DIMLINK gets T!E5 as the concept column and T!G5
			// as the column it walks down.
			s.at("T", 4 + i, 0, rows[i][0], rows[i][1], null, null, "d", rows[i][2], "x");
		}
		// END goes in column G of the row after the last data row, for example row 6 when there is
		// one data row, and it stops DIMLINK's walk.
		s.at("T", 4 + rows.length, 6, "END");
	}

	@Test
	public void dimdefWritesDimensionDomainAndMembers() throws Exception {
		Sheet s = base();
		// X rows pair a concept with the members table that gives its domain. The Sales row, the
		// second row and therefore cell X!A3, is there to be refused because Sales is no dimension
		// item.
		s.at("X", 1, 0, "d", "CountryAxis", "M!A2");
		s.at("X", 2, 0, "d", "Sales", "M!A2");
		s.at("X", 3, 0, "END");
		s.row("BOL", null, null, "d-def.xml");
		s.row("DIMDEF", R + "dom", null, null, "X!A2");
		s.row("EOL");
		s.row("EOT");
		s.run();
		// There is one dimension-domain arc to the default member AllCountries, then its children
		// with their order from M. usable appears only on France, the one row where M sets false.
		assertEquals("[dom dimension-domain CountryAxis>AllCountries, dom domain-member AllCountries>France order=3 usable=false, "
				+ "dom domain-member AllCountries>Spain order=2]", arcs(s, "d-def.xml").toString());
		assertTrue(s.log.toString(), s.logged("Concept at point: X!A3 is not a dimension item"));
	}

	@Test
	public void dimlinkWritesHypercubesInNewRoles() throws Exception {
		Sheet s = base();
		// The C row yields an all arc with closed=true and the !O row a notAll arc with
		// closed=false. Each of these rows gets its own new hypercube, Hc1 and then Hc2.
		dimTable(s, new String[] { "C", "M!A2", "Sales" }, new String[] { "!O", "M!A2", "Spain" }, new String[] { null, null, "France" });
		s.row("BOL", null, null, "d-def.xml");
		// Parameter 2, d, is the prefix under which the new hypercube concepts Hc1 and Hc2 are
		// written to d.xsd. scenario becomes the contextElement of the all and notAll arcs.
		s.row("DIMLINK", R + "dom", "d", "scenario", "T!A5", "T!E5", "T!G5");
		s.row("EOL");
		s.row("EOT");
		s.run();
		List<String> arcs = arcs(s, "d-def.xml");
		// The new dimension role is named after the dimension plus a counter under the xbrldt
		// roles prefix, which shorten() has already removed here.
		String dims = "dimension-definition/CountryAxis/1";
		assertTrue(arcs.toString(), arcs.contains("dom all Sales>Hc1 closed=true contextElement=scenario targetRole=hypercube-definition/Hc1"));
		assertTrue(arcs.contains("dom notAll Spain>Hc2 closed=false contextElement=scenario targetRole=hypercube-definition/Hc2"));
		assertTrue(arcs.contains("hypercube-definition/Hc1 hypercube-dimension Hc1>CountryAxis targetRole=" + dims));
		assertTrue(arcs.contains("hypercube-definition/Hc1 dimension-default CountryAxis>AllCountries"));
		assertTrue(arcs.contains(dims + " dimension-domain CountryAxis>AllCountries"));
		assertTrue(arcs.contains(dims + " domain-member AllCountries>France order=3 usable=false"));
		// The total of nine arcs makes sure nothing is written beyond the expected networks, which
		// the single contains checks could not catch.
		assertEquals(9, arcs.size());
		Document xsd = s.xml("d.xsd");
		// The generated hypercube concept is abstract and in the hypercubeItem substitution group.
		assertEquals("xbrldt:hypercubeItem true", Sheet.value(xsd, "concat(//*[@name='Hc1']/@substitutionGroup,' ',//*[@name='Hc1']/@abstract)"));
		assertEquals("link:definitionLink", Sheet.value(xsd, "//*[@roleURI='" + GEN + "hypercube-definition/Hc2']/*[local-name()='usedOn']"));
		// the new roles have ids the linkbase refers to
		String id = Sheet.value(xsd, "//*[@roleURI='" + GEN + "hypercube-definition/Hc1']/@id");
		// An empty id would let the href check below pass with a bare d.xsd#, so a real id is
		// required first.
		assertFalse(id.isEmpty());
		assertEquals("d.xsd#" + id, Sheet.value(s.xml("d-def.xml"), "//*[@roleURI='" + GEN + "hypercube-definition/Hc1']/@*[local-name()='href']"));
	}

	@Test
	public void dimlinkTakesHypercubeFromLookupTableAndGivenRoles() throws Exception {
		Sheet s = base();
		dimTable(s, new String[] { "C", "M!A2", "Sales" });
		// L is a lookup table with the same header as T. Its rows give type, domain code, prefix
		// and the hypercube to use, so no Hc concepts are created. T's only row (C, M!A2) matches
		// the second L row and yields Table.
		s.at("L", 2, 1, "d");
		s.at("L", 3, 1, "CountryAxis");
		s.at("L", 4, 0, "O", "M!A2", "d", "AllCountries");
		s.at("L", 5, 0, "C", "M!A2", "d", "Table");
		s.at("L", 6, 0, "END");
		s.row("BOL", null, null, "d-def.xml");
		// dimensions in the role of the all arcs (dom), hypercubes in hc
		s.row("DIMLINK", R + "dom", null, "segment", "T!A5", "T!E5", "T!G5", "L!A5", R + "hc", R + "dom");
		s.row("EOL");
		s.row("EOT");
		s.run();
		// With the roles given, no role types are created. The all arc points to hc, hc's
		// hypercube-dimension arc points back to dom, and the domain network is written in dom.
		assertEquals("[dom all Sales>Table closed=true contextElement=segment targetRole=hc, "
				+ "dom dimension-domain CountryAxis>AllCountries, dom domain-member AllCountries>France order=3 usable=false, "
				+ "dom domain-member AllCountries>Spain order=2, hc dimension-default CountryAxis>AllCountries, "
				+ "hc hypercube-dimension Table>CountryAxis targetRole=dom]", arcs(s, "d-def.xml").toString());
	}

	@Test
	public void domainAndSubDomainByCode() throws Exception {
		Sheet s = base();
		String[] rows = { "AllCountries", "Spain", "France", "CountryAxis" };
		// D rows hold a blank, the prefix, the concept and an order from 1 to 4. S marks with x
		// the rows the sub domain keeps, which is every row except Spain's (i == 1).
		for (int i = 0; i < rows.length; i++) {
			s.at("D", i + 1, 0, "", "d", rows[i], i + 1);
			s.at("S", i + 1, 0, i == 1 ? "" : "x");
		}
		// END sits in column B after the fourth row, and DOMAIN is given D!B2 as its concept
		// column, so the walk ends there.
		s.at("D", 5, 1, "END");
		s.indent("D", 2, 0, 1);
		s.indent("D", 3, 0, 1);
		dimTable(s, new String[] { "C", "sub", "Sales" });
		s.row("BOL", null, null, "d-def.xml");
		// DOMAIN stores the AllCountries tree under code all in role dom. DOMAINDEF copies it
		// under code sub into hc, keeping only the rows marked x in S. DIMLINK then names sub in
		// T's domain column.
		s.row("DOMAIN", R + "dom", "all", null, "D!A2", "D!B2", "D!D2");
		s.row("DOMAINDEF", R + "hc", "sub", null, "all", "S!A2");
		s.row("DIMLINK", R + "dom", "d", "scenario", "T!A5", "T!E5", "T!G5");
		s.row("EOL");
		s.row("EOT");
		s.run();
		// Spain is missing from hc because its S cell is empty. The orders 2 and 3 come from
		// column D. CountryAxis, the fourth row (D!B5), is refused as a member, as the log check
		// shows.
		assertEquals("[dom all Sales>Hc1 closed=true contextElement=scenario targetRole=hypercube-definition/Hc1, "
				+ "dom domain-member AllCountries>France order=3, dom domain-member AllCountries>Spain order=2, "
				+ "hc dimension-domain CountryAxis>AllCountries, hc domain-member AllCountries>France order=3, "
				+ "hypercube-definition/Hc1 hypercube-dimension Hc1>CountryAxis targetRole=hc]", arcs(s, "d-def.xml").toString());
		// a dimension is no domain member
		assertTrue(s.log.toString(), s.logged("Concept referenced at: D!B5 is not a valid domain member."));
	}

	@Test
	public void typedDomainGivesTypedDimensionWithoutMembers() throws Exception {
		Sheet s = base();
		// The header names the typed dimension ty:TypedAxis. The row's domain code, code, is the
		// one that TYPEDDOMAIN defines from E!A2.
		s.at("T", 2, 1, "ty");
		s.at("T", 3, 1, "TypedAxis");
		s.at("T", 4, 0, "C", "code", null, null, "d", "Sales", "x");
		s.at("T", 5, 6, "END");
		s.at("E", 1, 0, "ty", "TypedAxis");
		s.row("BOL", null, null, "d-def.xml");
		s.row("TYPEDDOMAIN", null, "code", "E!A2");
		s.row("DIMLINK", R + "dom", "d", "scenario", "T!A5", "T!E5", "T!G5");
		s.row("EOL");
		s.row("EOT");
		s.run();
		// A typed dimension has no domain network, so only the all arc and one hypercube-dimension
		// arc appear. The target reads ty_TypedAxis because arcs() maps ids to names only for
		// d.xsd and otherwise keeps the locator's fragment.
		assertEquals("[dom all Sales>Hc1 closed=true contextElement=scenario targetRole=hypercube-definition/Hc1, "
				+ "hypercube-definition/Hc1 hypercube-dimension Hc1>ty_TypedAxis]", arcs(s, "d-def.xml").toString());
		assertFalse(s.log.toString(), s.logged("ERROR"));
	}

	@Test
	public void dpDomainAndTables() throws Exception {
		Sheet s = base();
		String[] rows = { "CountryAxis", "AllCountries", "Spain" };
		for (int i = 0; i < rows.length; i++) {
			// P rows hold CountryAxis, AllCountries and Spain with orders 0, 1 and 2. Each row is
			// indented one level deeper than the one before, so the dimension heads the tree.
			s.at("P", i + 1, 0, "", "d", rows[i], i);
			s.indent("P", i + 1, 0, i);
		}
		s.at("P", 4, 1, "END");
		s.at("E", 1, 0, "d", "Sales");
		s.at("E", 2, 0, "d", "Table");
		s.at("E", 3, 0, "d", "Spain");
		s.row("BOL", null, null, "d-def.xml");
		// DPDOM defines domain cty in role dom, reading the concepts from column B and the orders
		// from column D.
		s.row("DPDOM", R + "dom", "cty", "P!A2", "P!B2", "P!D2");
		// DPTABLE arguments are role, container, closed flag, primary item E!A2 (Sales), hypercube
		// E!A3 (Table) and domain codes.
		s.row("DPTABLE", R + "hc", "scenario", "true", "E!A2", "E!A3", "cty");
		// Segment is written in lower case as contextElement=segment. In the code list, nope is
		// logged and skipped while cty is still used. The last argument, dom, becomes the
		// targetRole of both the notAll arc and its hypercube-dimension arc.
		s.row("DPNOTTABLE", R + "hc", "Segment", "false", "E!A4", "E!A3", "nope,cty", R + "dom");
		s.row("EOL");
		s.row("EOT");
		s.run();
		// Orders 1 and 2 come from column D of P. CountryAxis's order 0 has no arc to carry it,
		// because CountryAxis is the dimension at the top.
		assertEquals("[dom dimension-domain CountryAxis>AllCountries order=1, dom domain-member AllCountries>Spain order=2, "
				+ "dom hypercube-dimension Table>CountryAxis targetRole=dom, hc all Sales>Table closed=true contextElement=scenario, "
				+ "hc hypercube-dimension Table>CountryAxis targetRole=dom, "
				+ "hc notAll Spain>Table closed=false contextElement=segment targetRole=dom]", arcs(s, "d-def.xml").toString());
		assertTrue(s.log.toString(), s.logged("Named domain nope is undefined in previous instructions."));
	}

	/**
	 * A table linkbase sheet: the rendering arcroles defined by the sheet, a generic link and BODPTABLE ... EODPTABLE
	 * with the rows given.
	 */
	private static Sheet table(Sheet s, Object[]... rows) {
		// E!A2 to E!A5 hold Sales, Spain, CountryAxis and ty:TypedAxis, which are the cells the DP
		// table rows refer to.
		s.at("E", 1, 0, "d", "Sales");
		s.at("E", 2, 0, "d", "Spain");
		s.at("E", 3, 0, "d", "CountryAxis");
		s.at("E", 4, 0, "ty", "TypedAxis");
		// The generic link schema and the three arcroles are defined before the linkbase opens.
		// arcs() prints the last step of each arcrole URI, for example table-axis.
		s.row("LOAD", null, null, "http://www.xbrl.org/2008/generic-link.xsd");
		s.row("ARCROLE", "ta", "gen:arc", "http://www.eurofiling.info/arcrole/2010/table-axis", "table-axis", "any");
		s.row("ARCROLE", "am", "gen:arc", "http://www.eurofiling.info/arcrole/2010/axis-member", "axis-member", "any");
		s.row("ARCROLE", "uc", "gen:arc", "http://www.xbrl4.org/arcrole/2011/unreportable-combination", "unreportable", "any");
		s.row("BOL", null, null, "d-tab.xml");
		s.row("BOGENLINK", "http://www.xbrl.org/2003/role/link");
		// The caller's rows go between BOGENLINK and EOGENLINK, so every BODPTABLE block sits
		// inside the generic link.
		for (Object[] r : rows) {
			s.row(r);
		}
		s.row("EOGENLINK");
		s.row("EOL");
		s.row("EOT");
		return s;
	}

	@Test
	public void dpTableWritesAxesCoordinatesAndHiddenCells() throws Exception {
		// DPHEAD z1 has order 1, is not abstract, and uses concept E!A2, instant 2020-12-31 and
		// offset 1. It also carries dimension pairs, parent t1 and position left. x2 hangs under
		// x1, and its last argument becomes xr:title=true.
		Sheet s = table(base(), new Object[] { "BODPTABLE", "t1" },
				new Object[] { "DPHEAD", "z1", 1, "false", "E!A2", "2020-12-31", 1, "E!A4=E!A3, E!A5=abc", "t1", "left" },
				new Object[] { "DPCOLUMN", "x1", 1, "true", null, null, null, null, "t1" },
				new Object[] { "DPCOLUMN", "x2", 2, "false", "E!A2", "2021-12-31", -1, null, "x1", null, "true" },
				new Object[] { "DPOPCOLUMN", "o1", 3, null, null, null, "E!A3", "E!A4", "t1", "true" },
				new Object[] { "DPROW", "y1", 1, "false", "E!A2", null, 1, null, "t1" },
				new Object[] { "DPHIDDENCELL", "h1", "y1", "x2" }, new Object[] { "EODPTABLE" });
		s.run();
		// Coordinates are labelled axisCoord, axisCoord_2 and so on, and the asserts tie them as
		// follows: axisCoord is z1, axisCoord_2 is y1, axisCoord_3 is x1 and axisCoord_4 is x2.
		// The hidden cell is a resource labelled cell, reached by an unreportable-combination arc
		// from the table.
		assertEquals("[link axis-member axisCoord_3>axisCoord_4 order=2 xr:order=2 xr:title=true, "
				+ "link table-axis table>axisCoord axisType=zAxis order=1 xr:order=1 xr:position=left, "
				+ "link table-axis table>axisCoord_2 axisType=yAxis order=1 xr:order=1, link table-axis table>axisCoord_3 axisType=xAxis order=1 xr:order=1, "
				+ "link table-axis table>openAxisCoord axisType=xAxis order=3 xr:order=3, link unreportable-combination table>cell order=0]",
				arcs(s, "d-tab.xml").toString().replace("http://www.xbrl.org/2003/role/", ""));
		Document tab = s.xml("d-tab.xml");
		assertEquals("t1", Sheet.value(tab, "//*[local-name()='table']/@id"));
		// E!A4=E!A3 gives the explicit coordinate CountryAxis = Spain, and E!A5=abc gives the
		// typed coordinate TypedAxis = abc.
		assertEquals("d:Sales 2020-12-31 1 d:CountryAxis d:Spain ty:TypedAxis abc", Sheet.value(tab, "concat(//*[@id='z1']/*[1]/@name,' ',"
				+ "//*[@id='z1']/*[2]/@instant,' ',//*[@id='z1']/*[2]/@offset,' ',//*[@id='z1']/*[local-name()='explicitDimCoord']/@dimension,' ',"
				+ "//*[@id='z1']/*[local-name()='explicitDimCoord']/@value,' ',//*[@id='z1']/*[local-name()='typedDimCoord']/@dimension,' ',"
				+ "//*[@id='z1']/*[local-name()='typedDimCoord']/@value)"));
		assertEquals("true", Sheet.value(tab, "//*[@id='x1']/@abstract"));
		// x2's offset of -1 and y1's offset of 1 are written as given, including the sign.
		assertEquals("2021-12-31 -1 1", Sheet.value(tab, "concat(//*[@id='x2']/*[2]/@instant,' ',//*[@id='x2']/*[2]/@offset,' ',//*[@id='y1']/*[2]/@offset)"));
		// DPOPCOLUMN o1 takes its dimension from E!A4 and lists E!A3 and then E!A4 as its two
		// children.
		assertEquals("d:CountryAxis true d:Spain d:CountryAxis", Sheet.value(tab, "concat(//*[@id='o1']/*/@dimension,' ',//*[@id='o1']/*/@key,"
				+ "' ',//*[@id='o1']/*/*[1],' ',//*[@id='o1']/*/*[2])"));
		// The hidden cell h1 points its row arc at y1's coordinate and its column arc at x2's
		// coordinate.
		assertEquals("axisCoord_2 axisCoord_4", Sheet.value(tab, "concat(//*[@id='h1']/*[local-name()='rowArc']/@*[local-name()='to'],' ',"
				+ "//*[@id='h1']/*[local-name()='columnArc']/@*[local-name()='to'])"));
	}

	@Test
	public void dpDimAndDpConceptsCreateConceptsOfTheTable() throws Exception {
		Sheet s = base();
		// N maps the kind names used in Q's first column to QNames. member has no entry.
		s.at("N", 1, 0, "explicit dimension", "xbrldt", "dimensionItem");
		s.at("N", 2, 0, "primary item", "xbrli", "item");
		s.at("N", 3, 0, "string", "xbrli", "stringItemType");
		s.at("N", 4, 0, "END");
		// Q rows hold the kind, prefix, name, id, period type and data type name. Three rows also
		// carry ext in column G.
		s.at("Q", 1, 0, "explicit dimension", "d", "RegionAxis", "d_RegionAxis", "duration", "string");
		s.at("Q", 2, 0, "primary item", "d", "Costs", "d_Costs", "instant", "string");
		s.at("Q", 3, 0, "explicit dimension", "d", "SizeAxis", "d_SizeAxis", "duration", "string", "ext");
		s.at("Q", 4, 0, "primary item", "d", "Profit", "d_Profit", "instant", "string", "ext");
		s.at("Q", 5, 0, "member", "d", "Small", "d_Small", "instant", "string", "ext");
		s.at("Q", 6, 0, "END");
		s.row("NAME2QNAME", null, null, "N!A2");
		// The results below show both dimensions created by DPDIM with false. Of the primary
		// items, DPCONCEPTS with true created only Profit, the one marked ext.
		s.row("DPDIM", null, null, "Q!A2", "false");
		s.row("DPCONCEPTS", null, null, "Q!A2", "true");
		s.row("EOT");
		s.run();
		Document xsd = s.xml("d.xsd");
		assertEquals("xbrldt:dimensionItem duration d_RegionAxis", Sheet.value(xsd, "concat(//*[@name='RegionAxis']/@substitutionGroup,' ',"
				+ "//*[@name='RegionAxis']/@*[local-name()='periodType'],' ',//*[@name='RegionAxis']/@id)"));
		assertEquals("xbrldt:dimensionItem xbrli:item instant xbrli:stringItemType", Sheet.value(xsd, "concat(//*[@name='SizeAxis']/@substitutionGroup,"
				+ "' ',//*[@name='Profit']/@substitutionGroup,' ',//*[@name='Profit']/@*[local-name()='periodType'],' ',//*[@name='Profit']/@type)"));
		// Costs, which has no ext, and Small, whose kind member has no QName, are absent from
		// d.xsd.
		assertEquals(0, Sheet.select(xsd, "//*[@name='Costs' or @name='Small']").getLength());
		assertTrue(s.log.toString(), s.logged("there is no a QName defined for key 'member'"));
	}

	@Test
	public void instructionsNeedATaxonomyOrLinkbase() throws Exception {
		// There is no BOT or BOL row. Each of the four instructions logs one error naming its
		// role, so the count below is 4.
		Sheet s = new Sheet(tmp.getRoot());
		s.row("DIMDEF", R + "dom", null, null, "X!A2");
		s.row("DOMAIN", R + "dom", "a", null, "X!A2", "X!B2", "X!D2");
		s.row("DOMAINDEF", R + "dom", "b", null, "a", "X!A2");
		s.row("DIMLINK", R + "dom", "d", "scenario", "X!A5", "X!E5", "X!G5");
		s.at("X", 0, 0, "");
		s.run();
		int n = 0;
		for (String m : s.log) {
			n += m.startsWith("ERROR") && m.contains(R + "dom is not inside a linkbase or taxonomy") ? 1 : 0;
		}
		assertEquals(s.log.toString(), 4, n);
	}

	@Test
	public void dimlinkStopsOnWhatItCannotBuild() throws Exception {
		Sheet s = base();
		// an unknown hypercube type ends the walk
		dimTable(s, new String[] { "X", "M!A2", "Sales" }, new String[] { "C", "M!A2", "Spain" });
		// a header that is no dimension
		s.at("U", 2, 1, "d");
		s.at("U", 3, 1, "Sales");
		// END in column G of the first data row leaves the walk with no rows, which gives the
		// warning that no dimensions were found in addition to the header warning.
		s.at("U", 4, 0, "C", "M!A2", null, null, "d", "Sales", "END");
		s.row("BOL", null, null, "d-def.xml");
		s.row("DIMLINK", R + "dom", "d", "scenario", "T!A5", "T!E5", "T!G5");
		s.row("DIMLINK", R + "dom", "d", "scenario", "U!A5", "U!E5", "U!G5");
		// neither a hypercube prefix (parameter 2) nor a lookup table (parameter 7)
		s.row("DIMLINK", R + "dom", null, "scenario", "T!A5", "T!E5", "T!G5");
		// a role that is not in the DTS
		s.row("DIMLINK", R + "nope", "d", "scenario", "T!A6", "T!E6", "T!G6");
		s.row("EOL");
		s.row("EOT");
		s.run();
		// None of the four DIMLINK rows writes an arc.
		assertEquals("[]", arcs(s, "d-def.xml").toString());
		assertTrue(s.log.toString(), s.logged("ERROR Unknown hypercube type:'X'"));
		assertTrue(s.logged("WARN Concept d:Sales in cell U!B4 found but is not in the xbrldt:dimensionItem substitution group!"));
		assertTrue(s.logged("WARN DIMLINK instruction exists but no dimensions were found!"));
		// The third DIMLINK is the ninth row written (five from base(), then BOL and three DIMLINK
		// rows). It is reported at row 12 because, as in the other tests here, a written row n
		// lands on Instructions row n + 3, with the instruction name in column B.
		assertTrue(s.log.toString(), s.logged("ERROR Instructions!B12 DIMLINK: No value for parameter 7 and no prefix for new concepts on parameter 2."));
		assertTrue(s.logged("ERROR Role URI: " + R + "nope is not a standard role and is not defined in the DTS."));
	}

	@Test
	public void typedDomainChecksTheDimension() throws Exception {
		Sheet s = base();
		String[] axes = { "NoRefAxis", "ConcreteAxis", "NotAxis", "TypedAxis" };
		for (int i = 0; i < axes.length; i++) {
			// Row index 0 writes the first sheet row, so axis i is at E!A(i + 1): NoRefAxis is at
			// E!A1 and TypedAxis at E!A4.
			s.at("E", i, 0, "ty", axes[i]);
			s.row("TYPEDDOMAIN", null, "n" + i, "E!A" + (i + 1));
		}
		// n3 was already defined by the loop, so this row is the duplicate.
		s.row("TYPEDDOMAIN", null, "n3", "E!A4");
		// A blank name cannot be read. This is the eleventh row written, so it is reported at D14,
		// the column of the name.
		s.row("TYPEDDOMAIN", null, " ", "E!A4");
		// E!A9 is empty, so there is no element to find.
		s.row("TYPEDDOMAIN", null, "n5", "E!A9");
		s.row("EOT");
		s.run();
		String[] errors = { "Concept definition has no {http://xbrl.org/2005/xbrldt}typedDomainRef attribute. Review element referenced at cell: E!A1",
				"Concept definition is not abstract. Review element referenced at cell: E!A2",
				"Concept definition is not in the {http://xbrl.org/2005/xbrldt}dimensionItem substitution group. Review element referenced at cell: E!A3",
				"Duplicate domain name: n3.", "Instructions!B14 TYPEDDOMAIN: Cannot read parameter at:Instructions!D14",
				"Cannot find element definition referenced at cell: E!A9." };
		for (String e : errors) {
			assertTrue(s.log.toString(), s.logged("ERROR " + e));
		}
		// Only TypedAxis passes every check, so no error message names E!A4.
		assertFalse(s.logged("E!A4 is"));
	}

	@Test
	public void domainCodesAreUnique() throws Exception {
		Sheet s = base();
		s.at("D", 1, 0, "", "d", "AllCountries");
		s.at("D", 2, 0, "", "d", "Spain");
		s.at("D", 3, 1, "END");
		s.indent("D", 2, 0, 1);
		s.row("BOL", null, null, "d-def.xml");
		// The first DOMAIN defines code all and writes the only arc. Each later instruction
		// reusing all, whatever its kind, is logged as a duplicate and writes nothing, which gives
		// four errors.
		s.row("DOMAIN", R + "dom", "all", null, "D!A2", "D!B2", "D!D2");
		s.row("DOMAIN", R + "hc", "all", null, "D!A2", "D!B2", "D!D2");
		s.row("DOMAINDEF", R + "hc", "all", null, "all", "D!A2");
		s.row("DPDOM", R + "hc", "all", "D!A2", "D!B2", "D!D2");
		s.row("TYPEDDOMAIN", null, "all", "D!B2");
		s.row("EOL");
		s.row("EOT");
		s.run();
		assertEquals("[dom domain-member AllCountries>Spain]", arcs(s, "d-def.xml").toString());
		int n = 0;
		for (String m : s.log) {
			// A line counts only if it is an error, says Duplicate and names all.
			n += m.startsWith("ERROR") && m.contains("Duplicate") && m.contains(" all") ? 1 : 0;
		}
		assertEquals(s.log.toString(), 4, n);
	}

	@Test
	public void dpTableChecksItsParameters() throws Exception {
		Sheet s = base();
		s.at("E", 1, 0, "d", "Sales");
		s.at("E", 2, 0, "d", "Table");
		s.row("BOL", null, null, "d-def.xml");
		// body is no container; the message accepts only segment or scenario.
		s.row("DPTABLE", R + "hc", "body", "true", "E!A2", "E!A3", "a");
		// E!A2, which is Sales, is given as the hypercube.
		s.row("DPTABLE", R + "hc", "scenario", "true", "E!A2", "E!A2", "a");
		// E!A9 is empty, so no primary item can be read.
		s.row("DPTABLE", R + "hc", "scenario", "true", "E!A9", "E!A3", "a");
		s.row("EOL");
		s.row("EOT");
		s.run();
		assertEquals("[]", arcs(s, "d-def.xml").toString());
		// The container is the second argument, in column D of the seventh row written, and it is
		// reported at row 10.
		assertTrue(s.log.toString(), s.logged("ERROR DPTABLE: Cannot read container at Instructions!D10 please indicate either 'segment' or 'scenario'"));
		assertTrue(s.logged("ERROR The element is not in the xbrli:hypercubeItem substitution group or is not an hypercube at all. E!A2"));
		assertTrue(s.logged("ERROR Cannot obtain the primary item definition in the cell indicated by E!A9"));
	}

	@Test
	public void dpTableBlockRules() throws Exception {
		Sheet s = base();
		// BODPTABLE is written before any linkbase or generic link, so it is refused.
		s.row("BODPTABLE", "t0");
		// In order: DPHEAD outside a block is refused, and t2 nested in t1 is refused while t1
		// stays open. Parent zz does not exist, y1 lacks a parent and y2's order is not a number.
		// y3 is written but drops both dimension pairs, and the hidden cell cannot find y1.
		s = table(s, new Object[] { "DPHEAD", "z0", 1, "false", null, null, null, null, "t1" }, new Object[] { "EODPTABLE" },
				new Object[] { "BODPTABLE", "t1" }, new Object[] { "BODPTABLE", "t2" },
				new Object[] { "DPCOLUMN", "x1", 1, "false", null, null, null, null, "zz" },
				new Object[] { "DPROW", "y1", 1, "false", null, null, null, null, null },
				new Object[] { "DPROW", "y2", "one", "false", null, null, null, null, "t1" },
				new Object[] { "DPROW", "y3", 2, "false", null, null, null, "E!A2=E!A3, xyz", "t1" },
				new Object[] { "DPHIDDENCELL", "h1", "y1", "y3" }, new Object[] { "EODPTABLE" });
		s.run();
		// Only y3 reaches the output, as a yAxis coordinate with order 2.
		assertEquals("[link table-axis table>axisCoord axisType=yAxis order=2 xr:order=2]",
				arcs(s, "d-tab.xml").toString().replace("http://www.xbrl.org/2003/role/", ""));
		// The table element carries t1, not t0 or the refused t2.
		assertEquals("t1", Sheet.value(s.xml("d-tab.xml"), "//*[local-name()='table']/@id"));
		String[] errors = { "BODPTABLE: This instruction can only exist inside a generic extended link.",
				"DPHEAD: this instruction must exist inside a BODPTABLE - EODPTABLE instruction block",
				"BODPTABLE: Nested BODPTABLE instructions are not allowed.", "Can't find element with id 'zz' element ignored.",
				"DPROW: Parameter 7 of this instruction must be the id of the parent.", "DPROW: Parameter 2 of this instruction",
				"Can't process dimension referenced by E!A2 the target element is not a dimension.",
				"Can't process dimension and value pair xyz invalid format.", "Can't find row with id 'y1' element ignored." };
		for (String e : errors) {
			assertTrue(e + s.log, s.logged("ERROR " + e));
		}
	}

	@Test
	public void dpDimChecksItsParameters() throws Exception {
		Sheet s = base();
		// maybe is neither true nor false.
		s.row("DPDIM", null, null, "Q!A2", "maybe");
		s.row("BOL", null, null, "d-def.xml");
		// DPCONCEPTS is refused while BOL's linkbase is open, even though base()'s BOT is open
		// too.
		s.row("DPCONCEPTS", null, null, "Q!A2", "true");
		s.row("EOL");
		s.row("EOT");
		// Q holds only its END row, so the table is empty.
		s.at("Q", 1, 0, "END");
		s.run();
		assertTrue(s.log.toString(), s.logged("ERROR DPDIM: at:Instructions!F9 there must be either \"true\" or \"false\""));
		assertTrue(s.logged("ERROR DPCONCEPTS: This instruction can only exist inside a BOT - EOT block"));
	}

	/**
	 * The arcs of a written definition or generic linkbase, one line each: link role, arcrole (last step), from>to
	 * (concept names of d.xsd, else the locator's id or the resource's label) and the non-xlink attributes (sorted);
	 * the example and xbrldt role prefixes are left out. The lines are sorted.
	 */
	private static List<String> arcs(Sheet s, String file) throws Exception {
		// Maps element id to name in d.xsd so that locators into it print as concept names, for
		// example d_Sales prints as Sales.
		Map<String, String> names = new HashMap<String, String>();
		NodeList els = Sheet.select(s.xml("d.xsd"), "//*[local-name()='element']");
		for (int i = 0; i < els.getLength(); i++) {
			names.put(((Element) els.item(i)).getAttribute("id"), ((Element) els.item(i)).getAttribute("name"));
		}
		Document doc = s.xml(file);
		List<String> out = new ArrayList<String>();
		// Arcs are the grandchildren of the root (linkbase, link, arc) whose xlink:type is arc.
		NodeList list = Sheet.select(doc, "/*/*/*[@*[local-name()='type']='arc']");
		for (int i = 0; i < list.getLength(); i++) {
			Element arc = (Element) list.item(i);
			Element link = (Element) arc.getParentNode();
			StringBuilder b = new StringBuilder(shorten(link.getAttributeNS(XLINK, "role")));
			String arcrole = arc.getAttributeNS(XLINK, "arcrole");
			// Keeps only the last step of the arcrole URI, so .../arcrole/all prints as all.
			b.append(' ').append(arcrole.substring(arcrole.lastIndexOf('/') + 1)).append(' ');
			b.append(end(link, arc.getAttributeNS(XLINK, "from"), names)).append('>').append(end(link, arc.getAttributeNS(XLINK, "to"), names));
			TreeSet<String> atts = new TreeSet<String>();
			NamedNodeMap m = arc.getAttributes();
			for (int j = 0; j < m.getLength(); j++) {
				Node a = m.item(j);
				// xlink attributes and namespace declarations are dropped. xbrldt:closed prints as
				// closed=true, and role values lose R and GEN, for example
				// targetRole=hypercube-definition/Hc1.
				if (!XLINK.equals(a.getNamespaceURI()) && !a.getNodeName().startsWith("xmlns")) {
					atts.add(a.getNodeName().replace("xbrldt:", "") + "=" + shorten(a.getNodeValue()));
				}
			}
			// The TreeSet sorts the attributes, so their order in the file does not change the
			// line.
			for (String a : atts) {
				b.append(' ').append(a);
			}
			out.add(b.toString());
		}
		// Sorting makes the list independent of the order in which arcs are written, so a test can
		// compare the whole list as one string.
		Collections.sort(out);
		return out;
	}

	private static String shorten(String uri) {
		return uri.replace(R, "").replace(GEN, "");
	}

	private static String end(Element link, String label, Map<String, String> names) throws Exception {
		// Finds the locator or resource in the same link that carries this xlink:label.
		Element e = (Element) Sheet.select(link, "*[@*[local-name()='label']='" + label + "']").item(0);
		String href = e.getAttributeNS(XLINK, "href");
		// Resources have no href, so they print as their label, for example table or cell.
		if (href.isEmpty()) {
			return label;
		}
		// Keeps the fragment after '#'. An id that is not in d.xsd, such as ty_TypedAxis, prints
		// unchanged.
		String id = href.substring(href.indexOf('#') + 1);
		return names.containsKey(id) ? names.get(id) : id;
	}
}
