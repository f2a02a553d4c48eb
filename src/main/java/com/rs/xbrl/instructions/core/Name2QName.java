/*
 * Reads a two-column table of names and QNames and registers each pair with putGlobalName. The
 * table starts at the cell whose reference sits in the third parameter. Rows are read downward
 * until a name cell holds END in any case, the sheet's last row is passed, or a cell cannot be
 * read.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class Name2QName extends InstructionAbstract implements InstructionPhase3 {



	@Override
	public void executePh3(GenerationContext context) {
		ExcelSheetPoint sp = null;
		ExcelSheetPoint p = null;
		boolean bOkToContinue = true;
		try {
			sp = context.instructionPoint.clone().right(3);
			// The parameter cell holds a reference to the table's first cell rather than data, and
			// that reference becomes the start point p.
			p = new ExcelSheetPoint(sp.getContentAsString().trim(), context.wb);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,"NAME2QNAME: Cannot read parameter at:" + sp.toString());
			}
			bOkToContinue = false;
		}
		if (bOkToContinue) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString()+" NAME2QNAME: "+p.toString());
			}
			readName2QName(context, p);
		}
	}

	private void readName2QName(GenerationContext context, ExcelSheetPoint sp) {
		QName q;
		while (sp.getRow() <= sp.getSheet().getSheet().getLastRowNum()) {
			String name = null;
			// A clone is moved right to reach the QName, so sp stays in the name column for the
			// next row.
			ExcelSheetPoint c = sp.clone();
			try {
				name = c.getContentAsString().trim();
			} catch (SheetPointAccessException e) {
				// A missing name cell ends reading the whole table; putting END below the last row
				// avoids this error when the table is shorter than the sheet.
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,"Unexpected cell not found error "+sp.toString()+" no more concepts? put \"end\" here.");
				}				
				return;
			}
			if ("END".equalsIgnoreCase(name)) {
				break;
			}
			// get the QName in the next column
			c.right();
			try {
				q = context.tb.getQNameAtPoint(context, c, false);
				// An unresolvable QName is logged and its row is skipped while later rows are
				// still read. An unreadable QName cell instead stops reading.
				if (q == null) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR, "Cannot find QName at " +c.toString());
					}
				} else {
					context.tb.putGlobalName(name, q, context);
				}
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, "Unable to read a QName at " +c.toString());
				}
				return;
			}
			sp.down();
		}
	}	
}
