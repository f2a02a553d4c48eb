package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;

import org.apache.logging.log4j.Level;

/**
 * <p>
 * This instruction indicates that a given cell must not be reported
 * </p>
 * <code>DPHiddenCell &lt;hiddenCell&gt; &lt;row&gt; &lt;column&gt;</code>
 * <ul>
 * <li>hiddenCell: (string) Optional, id of the cell. Only needed if this cell is to be referenced in other instructions</li>
 * <li>row: (string)  id of the row</li>
 * <li>column: (string) id of the column</li>
 * </ul>
 */
public class DPHiddenCell extends DPBase implements InstructionPhase3 {

  /**
   * Reads the three cells to the right of the instruction cell. The cell is registered as not
   * reportable only inside an open table block and only when both the row id and the column id are
   * non-empty.
   */
  @Override
  public void executePh3(GenerationContext context) {
    String cellId  = null;
    String rowId = null;
    String columnId = null;
    // Works on a clone, so moving right leaves context.instructionPoint unchanged for the trace
    // message.
    ExcelSheetPoint tmp = context.instructionPoint.clone();
    boolean ok = true;

    if (context.dpContext.dpTable==null) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPHIDDENCELL: this instruction must exist inside a BODPTABLE - EODPTABLE instruction block: " + tmp.toString());
      ok = false;
    }

    // 1st parameter
    tmp.right();
    // The cursor moves even when ok is false, so each parameter is always read from its own
    // column.
    if (ok) try {
      cellId = tmp.getContentAsString().trim();
      // A blank id becomes null, and the cell is then hidden without an id that other instructions
      // can reference.
      if (cellId.length()==0) cellId=null;
    } catch (SheetPointException e) {
      cellId = null;
    }

    // 2nd parameter
    tmp.right();
    if (ok) try {
      rowId = tmp.getContentAsString().trim();
      // An empty id is thrown so it takes the same error path as an unreadable cell.
      if (rowId.length()==0) throw new SheetPointAccessException("Empty value", tmp);
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPHIDDENCELL: Parameter 2 of this instruction must be an id for a row. Cannot read table id value at:" + tmp.toString() + ". Error is "+e.getMessage());
      ok = false;
    }

    // 3rd parameter
    tmp.right();
    if (ok) try {
      columnId = tmp.getContentAsString().trim();
      if (columnId.length()==0) throw new SheetPointAccessException("Empty value", tmp);
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPHIDDENCELL: Parameter 3 of this instruction must be an id for a column. Cannot read table id value at:" + tmp.toString() + ". Error is "+e.getMessage());
      ok = false;
    }

    if (ok) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " DPHIDDENCELL: Adding hidden element " + (cellId == null ? "(no id set)" : cellId));
      context.dpContext.dpTable.addNotReportableCell(context, cellId, rowId, columnId);
    }
  }
}
