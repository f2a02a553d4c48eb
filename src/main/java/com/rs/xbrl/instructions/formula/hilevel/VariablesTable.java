package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * Implements a hash table of parameters or variables. Reads the table provided
 * as parameter and fills the table.
 */
public abstract class VariablesTable extends HashMap<QName, VariableDefinition> {

	private static final long serialVersionUID = -7505184145150248824L;

	/**
	 * The table uses four adjacent columns: prefix, name, select and base. There is one variable
	 * per row, and reading starts at csp and moves down.
	 */
	protected void readTable(ExcelSheetPoint csp, GenerationContext c) {
		NameReadResult nrr;
		ExcelSheetPoint seleCSP = null;
		ExcelSheetPoint bsCSP = null;
		ExcelSheetPoint prefixesCSP = csp.clone();
		ExcelSheetPoint namesCSP = csp.clone().right();
		seleCSP = namesCSP.clone().right();
		bsCSP = seleCSP.clone().right();
		while (!(nrr = new NameReadResult(prefixesCSP, namesCSP, c)).isEnd()) {
			// A repeated QName replaces the earlier row's definition, because this is a HashMap.
			this.put(nrr.getQName(),
					getVariableDefinition(nrr.getQName(), seleCSP, bsCSP, c));
			// move the prefix, name, select and base cells down one row
			prefixesCSP.down();
			namesCSP.down();
			seleCSP.down();
			bsCSP.down();
		}
	}

	protected abstract VariableDefinition getVariableDefinition(QName qName,
			ExcelSheetPoint seleCSP, ExcelSheetPoint bsCSP, GenerationContext c);

	private static class NameReadResult {
		boolean prefixError;
		boolean nameError;
		QName qn;

		NameReadResult(ExcelSheetPoint prefix, ExcelSheetPoint name,
				GenerationContext c) {
			// try to read the prefix
			try {
				// The content is read only to find out whether the cell is empty; the value is
				// discarded.
				prefix.getContentAsString();
			} catch (SheetPointAccessException exc1) {
				// an exception means the cell does not contain anything
				prefixError = true;
			}
			// try to read the name
			try {
				name.getContentAsString();
			} catch (SheetPointAccessException exc1) {
				// an exception means the cell does not contain anything
				nameError = true;
			}
			qn = null;
			// The QName is read only when the name cell has content. An empty name leaves qn null,
			// which ends the table.
			if (!nameError) {
				try {
					qn = c.tb.getQNameAtPoint(c, prefix,false);
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(c.tb.getLogger(), Level.ERROR))
						c.tb.getLogger().log(
								Level.ERROR,
								"Cannot read Parameter or Variable name at "
										+ e.getSheetPoint().toString()
										+ " Error is: " + e.getMessage());
				}
			}
		}

		boolean isEnd() {
			// Reading stops at the first row whose QName cannot be built. This includes a row with
			// a prefix but no name, and a row whose read error was logged.
			return (prefixError && nameError) || qn == null;
		}

		QName getQName() {
			return qn;
		}
	}
}
