/*
 * Abstract base for phase-3 instructions that create an arc between two elements inside a generic
 * linkbase. executePh3 records the instruction name and resolves the source (offset 2) and target
 * (offset 3) texts through TaxonomyBuilder.getXMLFragment into relFrom and relTo. It then checks,
 * in turn, that a GenericLinkbase encloses the instruction and that both fragments were found,
 * each check running only if the earlier ones passed. Only then does it call executeArc, where
 * subclasses build the arc from relFrom and relTo.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import org.apache.logging.log4j.Level;

public abstract class GenericRelationship extends InstructionAbstract implements InstructionPhase3 {

	/**
	 * Resolved source and target of the relationship, filled by executePh3 before executeArc runs;
	 * a null value stops the instruction with a warning.
	 */
	protected XMLFragment relFrom = null;
	protected XMLFragment relTo = null;

	@Override
	public void executePh3(GenerationContext context) {
		try {
			// The name read from the instruction cell is used in every later log message; falling
			// back to VOID keeps those messages buildable.
			this.instruction = context.instructionPoint.getContentAsString();
		} catch (SheetPointAccessException e1) {
			context.tb.getLogger()
					.warn("Internal error, cannot obtain instruction name. Instruction name assigned to VOID");
			this.instruction = "VOID";
		}
		ExcelSheetPoint point = null;
		boolean ok = true;
		String from = null;
		String to = null;
		try {
			// Each parameter is read from a fresh clone, so offsets 2 and 3 are both counted from
			// the instruction cell.
			point = context.instructionPoint.clone().right(2);
			// Trimming lets cells with stray surrounding spaces still resolve.
			from = point.getContentAsString().trim();
			relFrom = TaxonomyBuilder.getXMLFragment(from, context);
			point = context.instructionPoint.clone().right(3);
			to = point.getContentAsString().trim();
			relTo = TaxonomyBuilder.getXMLFragment(to, context);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + this.instruction
						+ ": Cannot read parameter at:" + point.toString());
			ok = false;
		} catch (NullPointerException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + this.instruction
						+ ": Cannot read parameter at:" + point.toString());
			ok = false;
		}
		if (ok) {
			// A null exlb means no extended link is open, so there is nowhere to place the arc.
			if (context.exlb == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb
							.getLogger().log(Level.ERROR,
									context.instructionPoint + " " + this.instruction
							+ ": Can only exist inside a generic linkbase. Make sure the instruction is inside a BOGENLINK - EOGENLINK blobk. "
							+ context.instructionPoint.toString());
				ok = false;
			} else {
				// An open extended link of another kind is rejected as well, since these arcs
				// belong only in generic linkbases.
				if (!(context.exlb instanceof GenericLinkbase)) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb
								.getLogger().log(Level.ERROR,
										context.instructionPoint + " " + this.instruction
												+ ": The extended link container is not a generic linkbase. Make sure the instruction is inside a BOGENLINK - EOGENLINK blobk. "
												+ context.instructionPoint.toString());
					ok = false;
				}
			}
		}
		if (ok) {
			// An unresolved source or target is only a warning, but it still prevents the arc from
			// being built.
			if (relFrom == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger()
							.log(Level.WARN,
									context.instructionPoint + " " + this.instruction
											+ ": Relationship source element not found. Review the content of parameter 2 "
											+ from);
				ok = false;
			}
		}
		if (ok) {
			if (relTo == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
					context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + this.instruction
							+ ": Relationship target element not found. Review the content of parameter 3 " + to);
				ok = false;
			}
		}
		if (ok) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE,
						context.instructionPoint + " " + this.instruction + ": " + from + " -> " + to);
			// Reached only with non-null relFrom and relTo and a GenericLinkbase as exlb, which
			// subclasses can rely on.
			executeArc(context);
		}
	}

	protected abstract void executeArc(GenerationContext context);

}
