/*
 * Turns an XBRL taxonomy into either an Excel workbook or an XML skeleton that maps presentation
 * role types to sheet names. main parses the options, loads the DTS and fills two shared static
 * structures: an ordered list of role types and table descriptions, and a map from role URI to
 * sheet name. These come from a mapping table given with -t or, without one, from the presentation
 * base roles. produceExcel then writes one sheet per entry, linked from a table-of-contents sheet,
 * plus a concept list; without -o, produceMapTable writes the skeleton instead. The row counters
 * and cell styles are static, so one run builds one workbook.
 */
package com.rs.xbrl.instructions;

import com.ihr.xbrl.dts.ConceptHeader;
import com.ihr.xbrl.dts.ConceptInTable;
import com.ihr.xbrl.dts.DTSExplorer;
import com.ihr.xbrl.dts.TableHeader;
import com.ihr.xbrl.dts.XBRLTreeNode;
import com.ihr.xbrl.dts.XBRLTreeRoot;
import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLDocumentImpl;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.ihr.xbrl.util.XMLTools;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.DocumentInfo;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.xpath.XPathEvaluator;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class InfosetBuilder
	{
	/**
	 * Option values from -i, -g, -t and -o; all stay null until main parses them.
	 */
	private static String taxonomyURIs = null;
	private static String mappingTableOutput = null;
	private static String mappingTableInput = null;
	private static String excelURIs = null;
	
	/**
	 * Cell styles shared by every sheet, found or created once in produceExcel before any sheet is
	 * written.
	 */
	private static XSSFCellStyle hBlueStyle = null;
	private static XSSFCellStyle hTurkeyStyle = null;
	private static XSSFCellStyle vBlueStyle = null;
	private static XSSFCellStyle vTurkeyStyle = null;
	private static XSSFCellStyle borderThin = null;
	private static XSSFCellStyle linkStyleWithBorder = null;
	private static XSSFCellStyle linkStyleWithoutBorder = null;
	private static XSSFCellStyle tableCell = null;
	
	/**
	 * Column of each presentation tree root; children are indented one column per level.
	 */
	private static short initialCol = (short)2;
	/**
	 * Language codes from -l, in the order given; every label lookup passes a fresh iterator over
	 * this list.
	 */
	private static List<String> vLang = new LinkedList<String>();
	/**
	 * Next sheet row for createNodeRow and the table layout; it is reset to 4 per sheet but not
	 * between roots of one sheet, so the roots stack downward.
	 */
	private static int row = 4;
	/**
	 * Next table-of-contents row; it starts at 4 and grows for every sheet created, so entry
	 * numbers run 1, 2, 3 across the whole workbook.
	 */
	private static int tocRowNum = 4;
	/**
	 * Markers for the two alternating band colours; createCells picks the blue styles only for
	 * BLUE and the turkey styles otherwise.
	 */
	private static short BLUE = 17;
	private static short TURKEY = 16;
	/**
	 * Suffix counter for sheet names that cannot be derived, giving UnknownName0, UnknownName1 and
	 * so on.
	 */
	private static int unknownNumber = 0;
	/**
	 * Role URI to sheet name; a role missing from this map gets no sheet.
	 */
	private static Map<java.lang.String, java.lang.String> htTableOfSheetNameCorrespondences = new HashMap<java.lang.String, java.lang.String>();
	/**
	 * Holds XBRLRoleType and ExcelTableInfo entries, in the order the sheets are written.
	 */
	private static List<Object> vRoleTypesPresLinkInOrder = new LinkedList<Object>();
	
	public static void main(final String args[]) throws Exception
		{
		// Fewer than four arguments cannot hold both -i and an output option with their values.
		if (args.length < 4)
			{
			usage();
			System.exit(-1);
			}
		// Each option consumes its value by advancing i; a repeated -l adds more languages.
		for (int i = 0; i < args.length; i++)
			{
			
			if ("-i".equals(args[i]))
				{
				if (i + 1 < args.length)
					{
					taxonomyURIs = args[i + 1];
					i++;
					}
				else
					{
					System.out.println("ERROR: file name parameter is mising in -i {file name}");
					usage();
					}
				}
			if ("-o".equals(args[i]))
				{
				if (i + 1 < args.length)
					{
					excelURIs = args[i + 1];
					// The .xls suffix is added only when missing; the workbook contents are
					// written by XSSFWorkbook.
					if (!excelURIs.endsWith(".xls"))
						excelURIs += ".xls";
					i++;
					}
				else
					{
					System.out.println("ERROR: file name parameter is mising in -o {file name}");
					usage();
					}
				}
			if ("-g".equals(args[i]))
				{
				if (i + 1 < args.length)
					{
					mappingTableOutput = args[i + 1];
					if (!mappingTableOutput.endsWith(".xml"))
						mappingTableOutput += ".xml";
					i++;
					}
				else
					{
					System.out.println("ERROR: file name parameter is mising in -g {file name}");
					usage();
					}
				}
			if ("-t".equals(args[i]))
				{
				if (i + 1 < args.length)
					{
					mappingTableInput = args[i + 1];
					if (!mappingTableInput.endsWith(".xml"))
						mappingTableInput += ".xml";
					i++;
					}
				else
					{
					System.out.println("ERROR: file name parameter is mising in -t {file name}");
					usage();
					}
				}
			if ("-l".equals(args[i]))
				{
				if (i + 1 < args.length)
					{
					String languageList = args[i + 1];
					StringTokenizer tokenizer = new StringTokenizer(languageList, ",");
					while (tokenizer.hasMoreTokens())
						{
						String next = tokenizer.nextToken();
						vLang.add(next);
						}
					i++;
					}
				else
					{
					System.out.println("ERROR: laguage code missing in -l {languages comma separated}");
					usage();
					}
				}
			}
		
		if (taxonomyURIs == null)
			{
			usage();
			System.exit(-2);
			}
		// At least one output is needed; if both -o and -g are given, only the Excel file is
		// produced.
		if (mappingTableOutput == null && excelURIs == null)
			{
			usage();
			System.exit(-2);
			}
		
		final DTSContainer dts = DTSContainer.newEmptyContainer();
		System.out.println("Loading the DTS into the object model. This process may take a while for large taxonomies");
		dts.load(new URI(taxonomyURIs));
		// A mapping table decides which roles appear and in what order; without one, every
		// presentation base role appears in DTS order.
		if (mappingTableInput != null)
			{
			readInstructionsTable(dts);
			}
		else
			loadRolesToMappingTable(dts);
		System.out.print("Available languages: ");
		final Iterator<String> languages = dts.getLanguages();
		while (languages.hasNext())
			{
			System.out.print(languages.next());
			if (languages.hasNext())
				System.out.print(", ");
			}
		final DTSExplorer dtsExplorer = new DTSExplorer(dts);
		if (excelURIs != null)
			produceExcel(dtsExplorer, dts);
		else if (mappingTableOutput != null)
			produceMapTable(dts);
		
		System.exit(0);
		}
	
	/**
	 * Gives every presentation base role a sheet name. It uses the role definition, or else the
	 * last path segment of the role URI. A segment longer than 31 characters keeps its first 30: a
	 * 40-character segment becomes 30 characters. A URI ending in '/' yields an empty name, so the
	 * role becomes UnknownName plus the next counter value.
	 */
	private static void loadRolesToMappingTable(
	    final DTSContainer dts)
		{
		final Iterator<XBRLRoleType> baseRoles = dts.getBaseRoles(PresentationLinkbase.lbType);
		while (baseRoles.hasNext())
			{
			final XBRLRoleType xbrlRoleType = baseRoles.next();
			vRoleTypesPresLinkInOrder.add(xbrlRoleType);
			String definition = xbrlRoleType.getDefinition();
			if (definition == null || definition.length() == 0)
				{
				definition = xbrlRoleType.getRoleAndArcroleURI();
				final int lastIndexOf = definition.lastIndexOf('/');
				if (lastIndexOf > 0)
					{
					definition = definition.substring(lastIndexOf + 1);
					}
				if (definition.length() > 31)
					{
					definition = definition.substring(0, 30);
					}
				}
			if (definition == null || definition.length() == 0)
				definition = "UnknownName" + unknownNumber++;
			htTableOfSheetNameCorrespondences.put(xbrlRoleType.getRoleAndArcroleURI(), definition);
			}
		}
	
	/**
	 * Reads the -t mapping file with Saxon XPath. It visits correspondence and table children of
	 * the root element in document order, so the workbook keeps that order. A correspondence names
	 * a role in input and a sheet in output. A table element becomes an ExcelTableInfo built from
	 * its output, rows, columns and description texts.
	 */
	private static void readInstructionsTable(
	    final DTSContainer dts) throws Exception
		{
		final Configuration config = new Configuration();
		final XPathEvaluator xpathEval = new XPathEvaluator(config);
		final StreamSource streamSource = new StreamSource(new File(mappingTableInput));
		final DocumentInfo node = config.buildDocument(streamSource);
		final HashSet<String> sheetNames = new HashSet<String>();
		final List<NodeInfo> select = (List<NodeInfo>)xpathEval.evaluate("/instructions/(correspondence|table)", node, XPathConstants.NODESET);
		for (NodeInfo el : select)
			{
			final String localName = el.getNamePool().getLocalName(el.getNameCode());
			if ("correspondence".equals(localName))
				{
				final String roleType = (String)xpathEval.evaluate("input/text()", el, XPathConstants.STRING);
				final String sheetName = (String)xpathEval.evaluate("output/text()", el, XPathConstants.STRING);
				// Sheet names are checked for length, emptiness and repeats across
				// correspondences; table entries are not checked here.
				if (sheetName.length() > 32)
					throw new Exception("Sheet name for [" + roleType + "] is longer than 32 characters [" + sheetName + "]");
				if (sheetName.length() <= 0)
					throw new Exception("Sheet name for [" + roleType + "] is empty");
				if (sheetNames.contains(sheetName))
					throw new Exception("Duplicate sheet name [" + sheetName + "]");
				sheetNames.add(sheetName);
				
				XBRLRoleType firstOne = null;
				// An empty result list for the URI raises IndexOutOfBoundsException, which is
				// treated as not found.
				try
					{ firstOne = (XBRLRoleType)dts.getRoleType(roleType).get(0); }
				catch (final IndexOutOfBoundsException e)
					{ firstOne = null; }
				// fall back to matching the role type by its definition
				Iterator<XBRLRoleType> roleTypes = dts.getRoleTypes();
				// The loop stops at the first role whose definition equals the input text, so
				// input may hold either the role URI or its exact definition.
				while (roleTypes.hasNext() && firstOne == null)
					{
					final XBRLRoleType next = roleTypes.next();
					if (roleType.equals(next.getDefinition()))
						firstOne = next;
					}
				if (firstOne == null)
					throw new Exception("Unknown role type in the mapping table " + roleType);
				vRoleTypesPresLinkInOrder.add(firstOne);
				htTableOfSheetNameCorrespondences.put(firstOne.getRoleAndArcroleURI(), sheetName);
				}
			else if ("table".equals(localName))
				{
				ExcelTableInfo info = new ExcelTableInfo((String)xpathEval.evaluate("output/text()", el, XPathConstants.STRING), (String)xpathEval.evaluate("rows/text()", el, XPathConstants.STRING), (String)xpathEval.evaluate("columns/text()", el, XPathConstants.STRING), (String)xpathEval.evaluate("description/text()", el, XPathConstants.STRING));
				vRoleTypesPresLinkInOrder.add(info);
				}
			}
		}
	
	/**
	 * Writes a skeleton mapping file: one correspondence per presentation base role, with the role
	 * URI in input and an empty output for the user to fill. The role definition, or a name
	 * derived as in loadRolesToMappingTable, goes into a comment so each entry can be recognised.
	 * Unlike there, the definition is trimmed first, so a blank definition also falls back to the
	 * URI.
	 */
	private static void produceMapTable(
	    final DTSContainer dts) throws IOException
		{
		
		final XMLFragment instructions = new XMLFragment(dts, ("instructions"));
		final XMLDocumentImpl table = new XMLDocumentImpl(instructions);
		final Iterator<XBRLRoleType> baseRoles = dts.getBaseRoles(PresentationLinkbase.lbType);
		while (baseRoles.hasNext())
			{
			final XBRLRoleType xbrlRoleType = baseRoles.next();
			String definition = xbrlRoleType.getDefinition() == null ? null : xbrlRoleType.getDefinition().trim();
			if (definition == null || definition.length() == 0)
				{
				definition = xbrlRoleType.getRoleAndArcroleURI();
				final int lastIndexOf = definition.lastIndexOf('/');
				if (lastIndexOf > 0)
					{
					definition = definition.substring(lastIndexOf + 1);
					}
				if (definition.length() > 31)
					{
					definition = definition.substring(0, 30);
					}
				}
			final XMLFragment correspondence = new XMLFragment(dts, "correspondence");
			instructions.addChild(correspondence);
			// The comment is added to instructions after the correspondence it describes.
			instructions.addComment(definition);
			final XMLFragment input = new XMLFragment(dts, ("input"));
			input.setValue(xbrlRoleType.getRoleAndArcroleURI());
			correspondence.addChild(input);
			correspondence.addChild(new XMLFragment(dts, ("output")));
			}
		
		XMLTools.saveDocumentFile(new File(mappingTableOutput), table);
		}
	
	/**
	 * Builds the workbook in four steps. It finds or creates the fonts and styles, creates the
	 * DTSInformation contents sheet and then one sheet per entry of vRoleTypesPresLinkInOrder. The
	 * last sheet lists concepts, and the file is then written. Role entries become indented
	 * presentation trees through createNodeRow and createCells; table entries become a two-axis
	 * grid. Each sheet resets row to 4 before writing, while createSheet advances tocRowNum.
	 */
	private static void produceExcel(
	    final DTSExplorer dtsExplorer,
	    DTSContainer dts) throws Exception
		{
		System.out.print("\nLanguages selected: ");
		Iterator<String> iterator = vLang.iterator();
		while (iterator.hasNext())
			{
			final String lang = iterator.next();
			System.out.print(lang);
			if (iterator.hasNext())
				System.out.print(",");
			}
		System.out.print("\n");
		System.out.println("Creating the excel file");
		final XSSFWorkbook wb = new XSSFWorkbook();
		// An existing font with these properties is reused; otherwise an 8-point Calibri font is
		// created.
		XSSFFont defaultFontStyle = wb.findFont(false, (short)0x7fff, (short)0x8, "Calibri", false, false, (short)0, (byte)0);
		if (defaultFontStyle == null)
			{
			defaultFontStyle = wb.createFont();
			defaultFontStyle.setBold(false);
			defaultFontStyle.setColor((short)0x7fff);
			defaultFontStyle.setFontHeightInPoints((short)0x8);
			defaultFontStyle.setFontName("Calibri");
			defaultFontStyle.setItalic(false);
			defaultFontStyle.setStrikeout(false);
			defaultFontStyle.setTypeOffset((short)0);
			defaultFontStyle.setUnderline((byte)XSSFFont.U_NONE);
			}
		
		final XSSFColor hyperlinkColor = new XSSFColor(new Color(173, 216, 230));
		XSSFFont hyperLinkFontStyle = wb.findFont(false, hyperlinkColor.getIndexed(), (short)0x8, "Calibri", false, false, (short)0, (byte)0);
		if (hyperLinkFontStyle == null)
			{
			hyperLinkFontStyle = wb.createFont();
			hyperLinkFontStyle.setBold(false);
			hyperLinkFontStyle.setColor(hyperlinkColor.getIndexed());
			hyperLinkFontStyle.setFontHeightInPoints((short)0x8);
			hyperLinkFontStyle.setFontName("Calibri");
			hyperLinkFontStyle.setItalic(false);
			hyperLinkFontStyle.setStrikeout(false);
			hyperLinkFontStyle.setTypeOffset((short)0);
			hyperLinkFontStyle.setUnderline((byte)XSSFFont.U_SINGLE);
			}
		
		final XSSFColor blue = new XSSFColor(new Color(197, 217, 241));
		final XSSFColor turkey = new XSSFColor(new Color(229, 224, 236));
		final XSSFColor white = new XSSFColor(new Color(255, 255, 255));
		
		// An existing style is reused if its borders and fill match a wanted style; any style
		// still null after the scan is created below.
		final int numCellStyles = wb.getNumCellStyles();
		for (short i = 0; i < numCellStyles; i++)
			{
			final XSSFCellStyle cellStyleAt = wb.getCellStyleAt(i);
			if (cellStyleAt.getBorderBottomEnum() != BorderStyle.NONE)
				continue;
			final XSSFColor fillBackgroundXSSFColor = cellStyleAt.getFillBackgroundXSSFColor();
			//horizontal[turkey/blue]
			if (cellStyleAt.getBorderTopEnum() == BorderStyle.THIN)
				{
				if (cellStyleAt.getBorderLeftEnum() != BorderStyle.THIN || cellStyleAt.getBorderRightEnum() != BorderStyle.THIN)
					continue;
				if (fillBackgroundXSSFColor.equals(blue))
					hBlueStyle = cellStyleAt;
				if (fillBackgroundXSSFColor.equals(turkey))
					hTurkeyStyle = cellStyleAt;
				if (cellStyleAt.getBorderBottomEnum() == BorderStyle.THIN && cellStyleAt.getFillBackgroundXSSFColor().equals(white))
					borderThin = cellStyleAt;
				}
			else if (cellStyleAt.getBorderTopEnum() == BorderStyle.NONE && cellStyleAt.getBorderLeftEnum() == BorderStyle.THIN && cellStyleAt.getBorderRightEnum() == BorderStyle.THIN)
				{
				if (fillBackgroundXSSFColor.equals(blue))
					vBlueStyle = cellStyleAt;
				if (fillBackgroundXSSFColor.equals(turkey))
					vTurkeyStyle = cellStyleAt;
				}
			
			}
		if (hBlueStyle == null)
			{
			hBlueStyle = wb.createCellStyle();
			hBlueStyle.setBorderBottom(BorderStyle.NONE);
			hBlueStyle.setBorderLeft(BorderStyle.THIN);
			hBlueStyle.setBorderRight(BorderStyle.THIN);
			hBlueStyle.setBorderTop(BorderStyle.THIN);
			hBlueStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			hBlueStyle.setFillForegroundColor(blue);
			hBlueStyle.setFont(defaultFontStyle);
			}
		if (hTurkeyStyle == null)
			{
			hTurkeyStyle = wb.createCellStyle();
			hTurkeyStyle.setBorderBottom(BorderStyle.NONE);
			hTurkeyStyle.setBorderLeft(BorderStyle.THIN);
			hTurkeyStyle.setBorderRight(BorderStyle.THIN);
			hTurkeyStyle.setBorderTop(BorderStyle.THIN);
			hTurkeyStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			hTurkeyStyle.setFillForegroundColor(turkey);
			hTurkeyStyle.setFont(defaultFontStyle);
			}
		if (vBlueStyle == null)
			{
			vBlueStyle = wb.createCellStyle();
			vBlueStyle.setBorderBottom(BorderStyle.NONE);
			vBlueStyle.setBorderLeft(BorderStyle.THIN);
			vBlueStyle.setBorderRight(BorderStyle.THIN);
			vBlueStyle.setBorderTop(BorderStyle.NONE);
			vBlueStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			vBlueStyle.setFillForegroundColor(blue);
			vBlueStyle.setFont(defaultFontStyle);
			}
		if (vTurkeyStyle == null)
			{
			vTurkeyStyle = wb.createCellStyle();
			vTurkeyStyle.setBorderBottom(BorderStyle.NONE);
			vTurkeyStyle.setBorderLeft(BorderStyle.THIN);
			vTurkeyStyle.setBorderRight(BorderStyle.THIN);
			vTurkeyStyle.setBorderTop(BorderStyle.NONE);
			vTurkeyStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			vTurkeyStyle.setFillForegroundColor(turkey);
			vTurkeyStyle.setFont(defaultFontStyle);
			}
		if (borderThin == null)
			{
			borderThin = wb.createCellStyle();
			borderThin.setBorderBottom(BorderStyle.THIN);
			borderThin.setBorderLeft(BorderStyle.THIN);
			borderThin.setBorderRight(BorderStyle.THIN);
			borderThin.setBorderTop(BorderStyle.THIN);
			borderThin.setFont(defaultFontStyle);
			}
		if (linkStyleWithoutBorder == null)
			{
			linkStyleWithoutBorder = wb.createCellStyle();
			linkStyleWithoutBorder.setFont(hyperLinkFontStyle);
			}
		if (linkStyleWithBorder == null)
			{
			linkStyleWithBorder = wb.createCellStyle();
			linkStyleWithBorder.setBorderBottom(BorderStyle.THIN);
			linkStyleWithBorder.setBorderLeft(BorderStyle.THIN);
			linkStyleWithBorder.setBorderRight(BorderStyle.THIN);
			linkStyleWithBorder.setBorderTop(BorderStyle.THIN);
			linkStyleWithBorder.setFont(hyperLinkFontStyle);
			}
		if (tableCell == null)
			{
			tableCell = wb.createCellStyle();
			tableCell.setBorderBottom(BorderStyle.MEDIUM);
			tableCell.setBorderLeft(BorderStyle.MEDIUM);
			tableCell.setBorderRight(BorderStyle.MEDIUM);
			tableCell.setBorderTop(BorderStyle.MEDIUM);
			tableCell.setAlignment(HorizontalAlignment.CENTER);
			tableCell.setVerticalAlignment(VerticalAlignment.CENTER);
			tableCell.setWrapText(true);
			}
		
		// Row 2 holds the heading merged over columns 1 to 3; each of the three cells gets the
		// bordered style so the border runs along the whole merged area.
		final XSSFSheet tabOSheet = wb.createSheet("DTSInformation");
		final XSSFCell headerToc = getCell(tabOSheet, (2), (1));
		final XSSFCellStyle toCTableCell = wb.createCellStyle();
		toCTableCell.setAlignment(HorizontalAlignment.CENTER);
		toCTableCell.setBorderBottom(BorderStyle.THIN);
		toCTableCell.setBorderLeft(BorderStyle.THIN);
		toCTableCell.setBorderRight(BorderStyle.THIN);
		toCTableCell.setBorderTop(BorderStyle.THIN);
		headerToc.setCellValue(new XSSFRichTextString("Table of content"));
		tabOSheet.addMergedRegion(new CellRangeAddress((2), (2), (1), (3)));
		headerToc.setCellStyle(toCTableCell);
		final XSSFCell headerCell2 = getCell(tabOSheet, (2), (2));
		headerCell2.setCellStyle(toCTableCell);
		final XSSFCell headerCell3 = getCell(tabOSheet, (2), (3));
		headerCell3.setCellStyle(toCTableCell);
		
		// POI widths are in 1/256 of a character: 693 is under three characters for the numbers,
		// 0x1800 (6144) is 24 for sheet names and 28160 is 110 for descriptions.
		tabOSheet.setColumnWidth(1, 693);
		tabOSheet.setColumnWidth(2, ((short)0x1800));
		tabOSheet.setColumnWidth(3, 28160);
		
		final XSSFCell headerNo = getCell(tabOSheet, (3), (1));
		headerNo.setCellStyle(borderThin);
		headerNo.setCellValue(new XSSFRichTextString("no."));
		
		final XSSFCell headerSheetName = getCell(tabOSheet, (3), (2));
		headerSheetName.setCellStyle(borderThin);
		headerSheetName.setCellValue(new XSSFRichTextString("Sheet name"));
		
		final XSSFCell headerDesc = getCell(tabOSheet, (3), (3));
		headerDesc.setCellStyle(borderThin);
		headerDesc.setCellValue(new XSSFRichTextString("Description"));
		
		// One hyperlink to the contents sheet is reused for the back link in cell A1 of every
		// sheet.
		final XSSFHyperlink tocHyperlink = wb.getCreationHelper().createHyperlink(HyperlinkType.DOCUMENT);
		tocHyperlink.setAddress("'DTSInformation'!A1");
		
		for (Object el : vRoleTypesPresLinkInOrder)
			{
			if (el instanceof XBRLRoleType)
				{
				final XBRLRoleType rt = (XBRLRoleType)el;
				String label = htTableOfSheetNameCorrespondences.get(rt.getRoleAndArcroleURI());
				// A role with no sheet name is skipped, which happens when a mapping table leaves
				// it out.
				if (label == null)
					continue;
				if (label.length() > 32)
					{
					// The workbook is closed before throwing, so nothing is written for an
					// over-long name.
					wb.close();
					throw new Exception("Sheet name [" + label + "] is longer than 32 characters. You may need to provide a table of correspondences for this table");
					}
				final XSSFSheet sheet = createSheet(label, wb, tabOSheet, rt.getDefinition(), tocHyperlink);
				row = 4;
				// Each root of the role's presentation network is laid out as a tree, with rows
				// taken from the shared row counter.
				final List<XBRLTreeRoot> roots = (List<XBRLTreeRoot>)(List)dtsExplorer.getRoots(rt.getRoleAndArcroleURI(), PresentationLinkbase.lbType);
				for (XBRLTreeRoot next : roots)
					{
					final TableProperties firstRow = createNodeRow(next, initialCol, turkey.getIndexed());
					createCells(sheet, firstRow);
					}
				}
			else if (el instanceof ExcelTableInfo)
				{
				ExcelTableInfo ti = (ExcelTableInfo)el;
				// process must run before the getters are used, because they return the headers
				// and concepts it resolves.
				ti.process(dts, dtsExplorer);
				final XSSFSheet sheet = createSheet(ti.getSheetName(), wb, tabOSheet, ti.getSheetDescription(), tocHyperlink);
				row = 4;
				int col = (2);
				// The corner cell at row 4, column 2 holds the label of the column header root. It
				// spans as many rows as the row header has levels and as many columns as the
				// column header has. For example, with 2 and 1 levels it covers rows 4 to 5 in
				// column 2.
				getCell(sheet, row, col).setCellValue(new XSSFRichTextString((String)ti.getConceptHeaderColumns().getNode().getLabel(vLang.iterator()).iterator().next()));
				CellRangeAddress cr1 = new CellRangeAddress(row, row + ti.getConceptheaderRows().getLevelsDown() - 1, col, (short)(col + ti.getConceptHeaderColumns().getLevelsDown() - 1));
				addMergedRegion(sheet, cr1);
				applyStyleToRegion(sheet, cr1, tableCell);
				TableHeader th = new TableHeader(ti.getConceptheaderRows());
				// The row header is drawn across the top, one sheet row per level from level 1;
				// level 0 is not drawn. Level i sits in row 3 + i, and its columns start right
				// after the left header, at 2 plus the column header's levels.
				for (int i = 1; i < th.getLevels(); i++)
					{
					short col2 = (short)((short)(2) + ti.getConceptHeaderColumns().getLevelsDown());
					for (ConceptHeader ch : th.getLevel(i))
						{
						final XSSFCell cell = getCell(sheet, row, (short)(col2 + ch.getCol()));
						cell.setCellStyle(tableCell);
						cell.setCellValue(new XSSFRichTextString((String)ch.getNode().getLabel(vLang.iterator()).iterator().next()));
						// A header is merged across its length when it spans several columns. A
						// leaf with levels below it is also merged down over those levels, so it
						// reaches the last header row.
						if ((ch.getLength() > 1) || (ch.getLevelsDown() > 0 && ch.getChildren().length == 0))
							{
							cr1 = new CellRangeAddress(row, row + (ch.getChildren().length == 0 ? ch.getLevelsDown() : 0), (short)(col2 + ch.getCol()), (short)(col2 + ch.getCol() + ch.getLength() - 1));
							addMergedRegion(sheet, cr1);
							applyStyleToRegion(sheet, cr1, tableCell);
							}
						}
					row++;
					}
				col = (2);
				// The column header is drawn down the left side, one sheet column per level from
				// column 2. Its rows start just below the top header: with 2 top levels, at row 6.
				th = new TableHeader(ti.getConceptHeaderColumns());
				for (int i = 1; i < th.getLevels(); i++)
					{
					row = 4 + ti.getConceptheaderRows().getLevelsDown();
					for (ConceptHeader ch : th.getLevel(i))
						{
						final XSSFCell cell = getCell(sheet, row + ch.getCol(), col);
						cell.setCellStyle(tableCell);
						cell.setCellValue(new XSSFRichTextString((String)ch.getNode().getLabel(vLang.iterator()).iterator().next()));
						if ((ch.getLength() > 1) || (ch.getLevelsDown() > 0 && ch.getChildren().length == 0))
							{
							// Same merge rule turned sideways: across rows for the header's
							// length, and a leaf spans right over its remaining levels.
							cr1 = new CellRangeAddress(row + ch.getCol(), row + ch.getCol() + ch.getLength() - 1, col, (short)(col + (ch.getChildren().length == 0 ? ch.getLevelsDown() : 0)));
							addMergedRegion(sheet, cr1);
							applyStyleToRegion(sheet, cr1, tableCell);
							}
						}
					col++;
					}
				Iterator<ConceptInTable> conceptsInTable = ti.getConcepts().iterator();
				while (conceptsInTable.hasNext())
					{
					final ConceptInTable ct = conceptsInTable.next();
					// Concept cells are offset past both headers. With 2 top levels and 1 left
					// level, a concept at row 0, column 0 lands in sheet row 6, column 3.
					final XSSFCell cell = getCell(sheet, 4 + ct.getRow() + ti.getConceptheaderRows().getLevelsDown(), (short)(2 + ct.getColumn() + ti.getConceptHeaderColumns().getLevelsDown()));
					cell.setCellStyle(tableCell);
					cell.setCellValue(new XSSFRichTextString((String)ct.getNode().getLabel(vLang.iterator()).iterator().next()));
					}
				}
			}
		// Lists every concept in the DTS, one per row from row 2, as prefix:localName, or just the
		// local name when the prefix is empty.
		final XSSFSheet sheetC = wb.createSheet("Concepts");
		XSSFRow rr = sheetC.createRow(1);
		rr.createCell(2).setCellValue(new XSSFRichTextString("Concept name"));
		Iterator<XMLElementDefinition> c = dts.getConcepts();
		int i = 0;
		while (c.hasNext())
			{
			XMLElementDefinition concept = c.next();
			rr = sheetC.createRow(2 + i);
			String prefix = concept.getQName().getPrefix();
			String name = null;
			if (prefix != null && (!"".equals(prefix)))
				name = prefix + ":" + concept.getQName().getLocalPart();
			else
				name = concept.getQName().getLocalPart();
			rr.createCell(2).setCellValue(new XSSFRichTextString(name));
			i++;
			}
		final File f = new File(excelURIs);
		// Any existing file is deleted before the new workbook is written to the same path.
		f.delete();
		final FileOutputStream output_file = new FileOutputStream(f);
		wb.write(output_file);
		output_file.close();
		wb.close();
		
		}
	
	/**
	 * Merges the region; POI refuses a merge of a single cell, which needs none.
	 */
	private static void addMergedRegion(
	    final XSSFSheet sheet,
	    final CellRangeAddress region)
		{
		if (region.getNumberOfCells() > 1)
			sheet.addMergedRegion(region);
		}
	
	/**
	 * Gives every cell of a merged region the same style, so the borders draw around the whole
	 * region and not just its first cell.
	 */
	private static void applyStyleToRegion(
	    final XSSFSheet sheet,
	    final CellRangeAddress region,
	    final XSSFCellStyle style)
		{
		for (int r = region.getFirstRow(); r <= region.getLastRow(); r++)
			{
			for (int c = region.getFirstColumn(); c <= region.getLastColumn(); c++)
				{
				getCell(sheet, r, c).setCellStyle(style);
				}
			}
		
		}
	
	/**
	 * Gets or creates the sheet and adds its contents entry. Column 1 gets the number tocRowNum -
	 * 3, so the first entry in row 4 shows 1. Column 2 links to the sheet, and column 3 holds the
	 * description. A sheet whose name already exists is reused but still gets a new contents row.
	 * The sheet receives the back link in A1 and the description in row 1.
	 */
	private static XSSFSheet createSheet(
	    final String sheetName,
	    final XSSFWorkbook wb,
	    final XSSFSheet tabOSheet,
	    final String description,
	    final XSSFHyperlink hyperlink)
		{
		XSSFSheet result = wb.getSheet(sheetName);
		if (result == null)
			result = wb.createSheet(sheetName);
		
		final XSSFCell tocRow = getCell(tabOSheet, tocRowNum, 1);
		tocRow.setCellStyle(borderThin);
		tocRow.setCellValue(tocRowNum - 3);
		
		final XSSFCell tocLabel = getCell(tabOSheet, tocRowNum, 2);
		final XSSFHyperlink tocHyperLink = wb.getCreationHelper().createHyperlink(HyperlinkType.DOCUMENT);
		// The sheet name is quoted in the link target so that names with spaces still resolve.
		tocHyperLink.setAddress('\'' + sheetName + "'!A1");
		tocLabel.setCellStyle(linkStyleWithBorder);
		tocLabel.setHyperlink(tocHyperLink);
		tocLabel.setCellValue(new XSSFRichTextString(sheetName));
		
		final XSSFCell tocDesc = getCell(tabOSheet, tocRowNum, 3);
		tocDesc.setCellValue(new XSSFRichTextString(description));
		tocDesc.setCellStyle(borderThin);
		
		XSSFCell cell = getCell(result, 0, 0);
		cell.setHyperlink(hyperlink);
		cell.setCellStyle(linkStyleWithoutBorder);
		cell.setCellValue(new XSSFRichTextString("Back to Table of Content"));
		
		cell = getCell(result, 1, 0);
		cell.setCellValue(new XSSFRichTextString("Table:"));
		cell = getCell(result, 1, 1);
		cell.setCellValue(new XSSFRichTextString(description));
		
		tocRowNum++;
		return result;
		}
	
	private static void createCells(
	    final XSSFSheet sheet,
	    final TableProperties table)
		{
		createCells(sheet, table.firstRow, table);
		}
	
	/**
	 * Writes one tree node and, depth-first, all its descendants. The node's row is filled with
	 * its band style from its own column to the tree's last column, and its label goes in the
	 * first cell. The filled cells are merged into one, and the parent's vertical band is drawn in
	 * the node's first column. With a root at column 2 and lastCol 4, the root spans 2 to 4, a
	 * child 3 to 4 and a grandchild only column 4.
	 */
	private static void createCells(
	    final XSSFSheet sheet,
	    final NodeRow firstRow,
	    final TableProperties table)
		{
		XSSFRow row = sheet.getRow(firstRow.row);
		if (row == null)
			row = sheet.createRow(firstRow.row);
		XSSFCell cell = null;
		for (short i = firstRow.firstCol; i <= table.lastCol; i++)
			{
			XSSFCell current = row.getCell(i);
			if (current == null)
				current = row.createCell(i);
			final XSSFCellStyle style = firstRow.style == BLUE ? hBlueStyle : hTurkeyStyle;
			current.setCellStyle(style);
			// the label goes into the first cell of the row
			if (cell == null)
				{
				cell = current;
				cell.setCellValue(new XSSFRichTextString(firstRow.text));
				}
			// Only the last column is wide enough (11000, about 43 characters) for labels; the
			// narrower ones act as indentation.
			if (i == table.lastCol)
				sheet.setColumnWidth(i, 11000);
			else
				sheet.setColumnWidth(i, 700);
			}
		addMergedRegion(sheet, new CellRangeAddress(firstRow.row, firstRow.row, firstRow.firstCol, table.lastCol));
		// The vertical band fills the node's own column over the rows of its descendants. Those
		// cells get the vertical styles, with no top or bottom border, and are merged into one
		// strip.
		if (firstRow.col != null)
			{
			for (int i = firstRow.col.firstRow; i <= firstRow.col.lastRow; i++)
				{
				XSSFRow r = sheet.getRow(i);
				if (r == null)
					r = sheet.createRow(i);
				r.createCell(firstRow.col.col).setCellStyle(firstRow.col.style == BLUE ? vBlueStyle : vTurkeyStyle);
				}
			addMergedRegion(sheet, new CellRangeAddress(firstRow.col.firstRow, firstRow.col.lastRow, firstRow.col.col, firstRow.col.col));
			}
		final Iterator<NodeRow> rs = firstRow.childrenRows.iterator();
		while (rs.hasNext())
			{
			final NodeRow next = rs.next();
			createCells(sheet, next, table);
			}
		}
	
	/**
	 * Builds the row tree for one root and records the deepest column in lastCol, which starts at
	 * initialCol so a root without children spans only its own column.
	 */
	private static TableProperties createNodeRow(
	    final XBRLTreeNode root,
	    final short col,
	    final short style)
		{
		final TableProperties result = new TableProperties();
		result.lastCol = initialCol;
		result.firstRow = createNodeRow(result, root, col, style, null, 0);
		return result;
		
		}
	
	/**
	 * Numbers nodes in pre-order from the shared row counter: a root at row 4 gives its first
	 * child 5 and that child's first child 6. The first child creates the parent's vertical band,
	 * starting at the child's row. Every child row is passed to recurseSetLastColRow on the
	 * parent, so the band can reach down to it. Children sit one column to the right, and a child
	 * of a TURKEY node is BLUE; any other child is TURKEY.
	 */
	private static NodeRow createNodeRow(
	    final TableProperties tp,
	    final XBRLTreeNode root,
	    final short col,
	    final short style,
	    final NodeRow prevRow,
	    final int numChild)
		{
		final NodeRow result = new NodeRow();
		result.prevRow = prevRow;
		result.row = row;
		result.firstCol = col;
		result.style = style;
		result.text = (String)(root.getLabel(vLang.iterator()).iterator().next());
		result.col = null;
		
		// The counter moves before children are visited, which keeps each child below its parent.
		row++;
		if (prevRow != null)
			{
			prevRow.childrenRows.add(result);
			if (numChild == 0)
				{
				final NodeCol nc = new NodeCol();
				nc.col = prevRow.firstCol;
				nc.firstRow = result.row;
				nc.lastRow = result.row;
				nc.style = prevRow.style;
				prevRow.col = nc;
				}
			prevRow.recurseSetLastColRow(result.row);
			}
		
		final XBRLTreeNode[] children = root.getChildren();
		for (int i = 0; i < children.length; i++)
			{
			final XBRLTreeNode xbrlTreeNode = children[i];
			// Only a node with children pushes lastCol, to the column of those children, so
			// lastCol ends at the deepest level.
			if (i == 0)
				tp.lastCol = (short)Math.max(tp.lastCol, col + 1);
			
			createNodeRow(tp, xbrlTreeNode, (short)(col + 1), style == TURKEY ? BLUE : TURKEY, result, i);
			}
		
		return result;
		}
	
	/**
	 * Returns the cell at the given position, creating the row or cell if absent, so callers may
	 * write anywhere in any order.
	 */
	private static XSSFCell getCell(
	    final XSSFSheet sheet,
	    final int row,
	    final int col)
		{
		XSSFRow r = sheet.getRow(row);
		if (r == null)
			r = sheet.createRow(row);
		XSSFCell result = r.getCell(col);
		if (result == null)
			result = r.createCell(col);
		return result;
		}
	
	public static void usage()
		{
		System.out.println("Usage: InfosetBuilder -i taxonomyURI -o excelFileName [-l languages comma separated and no spaces] -g [output file name for the correspondence table to be generated] -t [input table of correspondences for sheet names]");
		}
	}
