package com.rs.xbrl.instructions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A test workbook of instructions, run through TaxonomyBuilder.generate() behind the licence check: the builder is
 * made without its constructor and given what a passed check leaves (its logger, the workbook URI, the sheet name).
 * Instruction rows start on the fourth row, with the operation name in column B.
 */
public class Sheet {
	public static final String NAME = "Instructions";

	public final File dir;
	public final Workbook wb = new XSSFWorkbook();
	public final org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet(NAME);
	public final List<String> log = new ArrayList<String>();
	private int next = 3;

	public Sheet(File dir) {
		this.dir = dir;
	}

	/**
	 * Writes a row of cells from column B on the next instruction row; numbers, booleans and dates are typed cells.
	 */
	public Sheet row(Object... cells) {
		put(sheet, next++, 1, cells);
		return this;
	}

	/**
	 * Writes cells on a row of another sheet (made when missing), from the column given (0 for A); returns its
	 * reference, such as Data!B3.
	 */
	public String at(String sheetName, int row, int col, Object... cells) {
		org.apache.poi.ss.usermodel.Sheet s = wb.getSheet(sheetName) == null ? wb.createSheet(sheetName) : wb.getSheet(sheetName);
		put(s, row, col, cells);
		return sheetName + "!" + (char) ('A' + col) + (row + 1);
	}

	/**
	 * Sets the indentation of a cell of another sheet.
	 */
	public void indent(String sheetName, int row, int col, int level) {
		CellStyle style = wb.createCellStyle();
		style.setIndention((short) level);
		wb.getSheet(sheetName).getRow(row).getCell(col).setCellStyle(style);
	}

	private void put(org.apache.poi.ss.usermodel.Sheet s, int r, int col, Object... cells) {
		Row row = s.getRow(r) == null ? s.createRow(r) : s.getRow(r);
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == null) {
				continue;
			}
			Cell c = row.createCell(col + i);
			if (cells[i] instanceof Number) {
				c.setCellValue(((Number) cells[i]).doubleValue());
			} else if (cells[i] instanceof Boolean) {
				c.setCellValue((Boolean) cells[i]);
			} else if (cells[i] instanceof Date) {
				CellStyle style = wb.createCellStyle();
				style.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
				c.setCellValue((Date) cells[i]);
				c.setCellStyle(style);
			} else {
				c.setCellValue(cells[i].toString());
			}
		}
	}

	/**
	 * Saves the workbook as book.xlsx and runs it through generate() of a builder behind the licence check; returns
	 * the log messages of the run.
	 */
	public List<String> run() throws Exception {
		File book = new File(dir, "book.xlsx");
		try (OutputStream out = new FileOutputStream(book)) {
			wb.write(out);
		}
		TaxonomyBuilder tb = behindLicence(book, NAME);
		Capture capture = new Capture();
		try {
			tb.generate(tb.getGenerationContext());
		} finally {
			capture.detach();
		}
		log.clear();
		log.addAll(capture.messages);
		return log;
	}

	/**
	 * True when a message of the run holds the text.
	 */
	public boolean logged(String text) {
		for (String m : log) {
			if (m.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A builder for the workbook and sheet, made without running its constructor (and so its licence check).
	 */
	static TaxonomyBuilder behindLicence(File book, String sheetName) throws Exception {
		Constructor<?> objectConstructor = Object.class.getDeclaredConstructor();
		Constructor<?> c = sun.reflect.ReflectionFactory.getReflectionFactory().newConstructorForSerialization(TaxonomyBuilder.class,
				objectConstructor);
		TaxonomyBuilder tb = (TaxonomyBuilder) c.newInstance();
		set(tb, "logger", LogManager.getLogger(TaxonomyBuilder.LOGGER_NAME));
		tb.setExcelURI(book.toURI());
		tb.setSheetInstructions(sheetName);
		return tb;
	}

	private static void set(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	/**
	 * The XML file written under the test folder.
	 */
	public Document xml(String path) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new File(dir, path));
	}

	/**
	 * The nodes an XPath (local names: use *[local-name()='x'] or the // shorthand with local-name tests) selects.
	 */
	public static NodeList select(Node node, String xpath) throws Exception {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
	}

	/**
	 * An XPath with the prefixes bound: prefix, namespace, prefix, namespace, ...
	 */
	public static XPath xpath(String... prefixesAndNamespaces) {
		final Map<String, String> namespaces = new HashMap<String, String>();
		for (int i = 0; i < prefixesAndNamespaces.length; i += 2) {
			namespaces.put(prefixesAndNamespaces[i], prefixesAndNamespaces[i + 1]);
		}
		XPath x = XPathFactory.newInstance().newXPath();
		x.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return namespaces.get(prefix);
			}

			public String getPrefix(String uri) {
				return null;
			}

			public Iterator<String> getPrefixes(String uri) {
				return null;
			}
		});
		return x;
	}

	public static String value(Node node, String xpath) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(xpath, node);
	}

	/**
	 * Collects the messages of the builder's logger (at every level) during a run.
	 */
	static final class Capture extends AbstractAppender {
		final List<String> messages = new ArrayList<String>();
		private final LoggerConfig config;

		Capture() throws IOException {
			super("capture", null, null, true, Property.EMPTY_ARRAY);
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			Configuration cfg = ctx.getConfiguration();
			config = new LoggerConfig(TaxonomyBuilder.LOGGER_NAME, Level.ALL, false);
			start();
			config.addAppender(this, Level.ALL, null);
			cfg.addLogger(TaxonomyBuilder.LOGGER_NAME, config);
			ctx.updateLoggers();
		}

		@Override
		public void append(LogEvent event) {
			messages.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
		}

		void detach() {
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			ctx.getConfiguration().removeLogger(TaxonomyBuilder.LOGGER_NAME);
			ctx.updateLoggers();
			stop();
		}
	}
}
