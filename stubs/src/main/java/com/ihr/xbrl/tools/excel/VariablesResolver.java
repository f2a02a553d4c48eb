// Replacement for the XBRL object-model library's VariablesResolver, written from this project's calls.
package com.ihr.xbrl.tools.excel;

import com.ihr.xbrl.util.workbooks.SheetPointAccessException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * The variables a MACRO binds: each name stands for the content of a cell. A cell text holding ${name} reads as the
 * content of the bound cell while the variable is bound.
 */
public class VariablesResolver {
	private static final VariablesResolver INSTANCE = new VariablesResolver();
	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Map<String, ExcelSheetPoint> variables = new HashMap<String, ExcelSheetPoint>();

	public static VariablesResolver getInstance() {
		return INSTANCE;
	}

	public void setVariable(String name, ExcelSheetPoint value, Logger logger) {
		if (variables.put(name, value) != null && logger.isEnabled(Level.WARN)) {
			logger.log(Level.WARN, "Variable " + name + " is bound again to " + value);
		}
	}

	public void removeVariable(String name) {
		variables.remove(name);
	}

	String resolve(String text) throws SheetPointAccessException {
		if (variables.isEmpty() || text.indexOf("${") < 0) {
			return text;
		}
		Matcher m = REFERENCE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			ExcelSheetPoint value = variables.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.getContentAsString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
