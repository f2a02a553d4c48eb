package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.math.BigInteger;

import org.apache.logging.log4j.Level;

/**
 * <p>
 * This instruction defines a row
 * </p>
 * <code>DPROW id &lt;header&gt; &lt;abstract&gt; &lt;label&gt; &lt;nameoverride&gt; &lt;order&gt; &lt;labelRoleOverride&gt; &lt;parentHeader&gt; &lt;alignment&gt; &lt;removeIfNoEntries&gt;</code>
 * <ul>
 * <li>id: (string) Mandatory, internal identifier used to reference the header</li>
 * <li>header: (number) Mandatory.</li>
 * <li>abstract: (boolean) Mandatory. Indicates whether this defined row must be declared as abstract (for grouping purposes) or not (for disclosure of concepts or open items purposes)</li>
 * <li>label: (sheetpoint) Optional. Label to be applied to the row definition</li>
 * <li>nameoverride: (string) Optional. Name to be applied to the row definition (used when this type of label is needed for automatic reference in other definitions)</li>
 * <li>order: (integer) Optional. Order of this definition among other siblings of the parent table.</li>
 * <li>labelRoleOverride: (string) Optional. Label role for the table assigned to the row definitions.</li>
 * <li>parentHeader: (string) Mandatory. Id of the header under which this row is placed</li>
 * <li>alignment: (string) Optional. Alignment of the row's label, either 'right' or 'left'</li>
 * <li>removeIfNoEntries: (boolean) Optional. Flag to indicate whether this row should be removed if no entries are entered for it in the filing</li>
 * </ul>
 */
public class DPRow extends DPBase implements InstructionPhase3 {

  /**
   * Reads ten parameters from the instruction row. An unreadable id, header number or abstract
   * flag, or an empty parent id, stops addRow. The other parameters fall back to null.
   */
  @Override
  public void executePh3(GenerationContext context) {
    String rowId = null;
    Double factId = null;
    Boolean abstractRow = null;
    ExcelSheetPoint nameOverrideSP = null;
    String nameOverride = null;
    BigInteger order = null;
    String labelOverride = null;
    String parentHeaderId = null;
    String alignment = null;
    Boolean removeIfEmpty = null;

    // A clone is used so the cursor moves without changing context.instructionPoint, which the
    // trace message reads later.
    ExcelSheetPoint tmp = context.instructionPoint.clone();
    boolean ok = true;

    if (context.dpContext.dpTable==null) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPROW: this instruction must exist inside a BODPTABLE - EODPTABLE instruction block: " + tmp.toString());
      ok = false;
    }

    // 1st parameter
    tmp.right();
    if (ok) try {
      rowId = tmp.getContentAsString().trim();
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPROW: Parameter 1 of this instruction must be an id. Cannot read table id value at:" + tmp.toString());
      ok = false;
    }

    // 2nd parameter
    tmp.right();
    if (ok) try {
      // The header is read as a Double. NumberFormatException covers readable but non-numeric
      // text.
      factId = tmp.getContentAsDouble();
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPROW: Parameter 2 of this instruction must be a number. Cannot read value at:" + tmp.toString());
      ok = false;
    } catch (NumberFormatException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPROW: Parameter 2 of this instruction cannot be converted to a number. Cannot read value at:" + tmp.toString());
      ok = false;
    }

    // 3rd Parameter
    tmp.right();
    if (ok) try {
      // Any readable text other than "true" in any case gives false. Only an unreadable cell is an
      // error.
      abstractRow = Boolean.parseBoolean(tmp.getContentAsString());
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPROW: Parameter 3 of this instruction must be a boolean. Cannot read value at:" + tmp.toString());
      ok = false;
    }
    // 4th Parameter
    tmp.right();
    if (ok) try {
      // Cell text is parsed as a sheet point reference. If it cannot be resolved, the label is
      // left null.
      nameOverrideSP = new ExcelSheetPoint(tmp.getContentAsString().trim(), context.wb);
    } catch (SheetPointException e) {
      nameOverrideSP = null;
    } // valid but not declared

    // 5th Parameter
    tmp.right();
    if (ok) try {
      nameOverride = tmp.getContentAsString().trim();
      // A blank name override becomes null rather than an empty string.
      if (nameOverride.isEmpty()) nameOverride = null;
    } catch (SheetPointException e) {
      nameOverride = null;
    } // valid but not declared

    // 6th Parameter
    tmp.right();
    if (ok) try {
      // Order must be a whole number after trimming, e.g. " 3 " gives 3. Blank text or "3.0"
      // throws NumberFormatException and order stays null.
      order = new BigInteger(tmp.getContentAsString().trim());
    } catch (SheetPointException e) {
      order = null;
    } catch (NumberFormatException e) {
      order = null;
    }

    // 7th Parameter
    tmp.right();
    if (ok) try {
      // A blank label role stays an empty string and is not turned into null.
      labelOverride = tmp.getContentAsString().trim();
    } catch (SheetPointException e) {
      labelOverride = null;
    } // valid but not declared

    // 8th Parameter
    tmp.right();
    if (ok) try {
      parentHeaderId = tmp.getContentAsString().trim();
      // The parent header is mandatory. Empty text is thrown so it is reported and stops the row.
      if (parentHeaderId.trim().length()==0) throw new SheetPointAccessException("Cell value is an empty string", tmp);
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPROW: Parameter 7 of this instruction must be the id of the parent. Cannot read value at:" + tmp.toString() + ". Error is "+e.getMessage());
      ok = false;
    }

    // 9th Parameter
    tmp.right();
    if (ok) try {
      // Lowercased, so "Right" and "LEFT" are accepted. Blank becomes null.
      alignment = tmp.getContentAsString().trim().toLowerCase();
      if (alignment.trim().length()==0) alignment = null;
      // Any other value is only logged. ok stays true, and the value is still passed to addRow.
      if (alignment!=null && !"right".equals(alignment) && !"left".equals(alignment)) if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPROW: Parameter 7 of this instruction must be the id of the parent. Cannot read value at:" + tmp.toString()+" valid values are 'right' or 'left'");
    } catch (SheetPointException e) {
      alignment = null;
    } // valid but not declared

    // 10th Parameter
    tmp.right();
    if (ok) try {
      // An unreadable cell leaves null, so addRow receives null rather than false when the flag is
      // absent.
      removeIfEmpty = Boolean.parseBoolean(tmp.getContentAsString());
    } catch (SheetPointException e) {
      removeIfEmpty = null;
    }

    if (ok) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " DPROW: Processing head element " + rowId);
      // Add this row to the table's definition
      context.dpContext.dpTable.addRow(context, rowId, factId, abstractRow, nameOverrideSP, nameOverride, order, labelOverride, parentHeaderId, alignment, removeIfEmpty, context.dts, context.wb, context.dpContext.cacheDomains);
    }
  }
}
