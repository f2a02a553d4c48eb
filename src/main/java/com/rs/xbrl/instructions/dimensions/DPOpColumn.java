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
 * This instruction defines an open-axis column
 * </p>
 * <code>DPOPCOLUMN &lt;openId&gt; &lt;dimensionCode&gt; &lt;p3&gt; &lt;p4&gt; &lt;p5&gt; &lt;defaultDn&gt; &lt;defaultMn&gt; &lt;parentHeader&gt; &lt;utility&gt;</code>
 * <ul>
 * <li>openId: (string) Mandatory, internal identifier used to reference this declaration</li>
 * <li>dimensionCode: (number) Mandatory.</li>
 * <li>p3 to p5: not read by this instruction</li>
 * <li>defaultDn: (sheetpoint) Optional.</li>
 * <li>defaultMn: (sheetpoint) Mandatory. Sheet point of the dimension declaration</li>
 * <li>parentHeader: (string) Mandatory. Id of the parent</li>
 * <li>utility: (boolean) Optional. False if it cannot be read</li>
 * </ul>
 */
public class DPOpColumn extends DPBase implements InstructionPhase3 {

  /**
   * Parameters are read left to right from the instruction row. A failure in a mandatory one stops
   * addOpenColumn. Optional ones fall back to null or false.
   */
  @Override
  public void executePh3(GenerationContext context) {
    String openElementId = null;
    Double dimensionCode = null;
    ExcelSheetPoint defaultDn = null;
    ExcelSheetPoint defaultMn = null;
    String parentMemberId = null;
    Boolean utility = null;
    ExcelSheetPoint tmp = context.instructionPoint.clone();
    boolean ok = true;

    if (context.dpContext.dpTable==null) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPOPCOLUMN: this instruction must exist inside a BODPTABLE - EODPTABLE instruction block: " + tmp.toString());
      ok = false;
    }

    // 1st parameter
    tmp.right();
    if (ok) try {
      // Only an unreadable cell is an error here. A blank cell yields an empty id.
      openElementId = tmp.getContentAsString().trim();
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPOPCOLUMN: Parameter 1 of this instruction must be an id. Cannot read table id value at:" + tmp.toString());
      ok = false;
    }

    // 2nd parameter
    tmp.right();
    if (ok) try {
      // NumberFormatException is caught separately because a cell can be readable yet hold
      // non-numeric text.
      dimensionCode = tmp.getContentAsDouble();
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPOPCOLUMN: Parameter 2 of this instruction must be a number. Cannot read value at:" + tmp.toString());
      ok = false;
    } catch (NumberFormatException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPOPCOLUMN: Parameter 2 of this instruction cannot be converted to a number. Cannot read value at:" + tmp.toString());
      ok = false;
    }

    // 6th Parameter
    tmp.right(4);
    // The cursor jumped four columns, from parameter 2 to parameter 6, so parameters 3 to 5 are
    // never read.
    if (ok) try {
      defaultDn = new ExcelSheetPoint(tmp.getContentAsString().trim(), context.wb);
    } catch (SheetPointException e) {
      // An unreadable default sheet point is accepted and passed on as null.
      defaultDn = null;
    } // valid but not declared
    // 7th Parameter
    tmp.right();
    if (ok) try {
      defaultMn = new ExcelSheetPoint(tmp.getContentAsString().trim(), context.wb);
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPOPCOLUMN: Parameter 7 of this instruction must be a sheet point of the dimension declaration. Cannot read value at:" + tmp.toString());
      ok = false;
    }

    // 8th Parameter
    tmp.right();
    if (ok) try {
      parentMemberId = tmp.getContentAsString().trim();
      // Throwing turns an empty parent id into the same error as an unreadable cell, which stops
      // the instruction.
      if (parentMemberId.trim().length()==0) throw new SheetPointAccessException("Cell value is an empty string", tmp);
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "DPOPCOLUMN: Parameter 7 of this instruction must be the id of the parent. Cannot read value at:" + tmp.toString() + ". Error is "+e.getMessage());
      ok = false;
    }

    // 9th parameter
    tmp.right();
    if (ok) try {
      // parseBoolean gives true only for "true" in any case. Blank or other text gives false.
      utility = Boolean.parseBoolean(tmp.getContentAsString());
    } catch (SheetPointException e) {
      // An unreadable cell becomes false, not null.
      utility = false;
    }

    if (ok) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " DPOPCOLUMN: Processing open column element " + openElementId);
      // Add this open column element
      context.dpContext.dpTable.addOpenColumn(context, openElementId, dimensionCode, defaultDn, defaultMn, parentMemberId, utility, context.dts, context.wb, context.dpContext.cacheDomains);
    }
  }
}
