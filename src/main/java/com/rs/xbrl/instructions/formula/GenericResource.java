/*
 * Abstract base for phase-3 instructions that create a resource inside a generic linkbase.
 * executePh3 reads the resource id from the cell right of the instruction and checks that the open
 * extended link is a GenericLinkbase. It warns when the id is absent, rejects an id already used
 * in the linkbase's document, and only then calls the subclass's executeResource. Subclasses build
 * an XBRLResource, pass it to doResource to apply the stored id, add their attributes and finish
 * with addToLinkbase. resourceId is the state these steps share.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.annotations.Parameter;

import org.apache.logging.log4j.Level;

@Parameter(number = 1, purpose = "Resource identifier. Provides the value of the id attribute", required = true)
public abstract class GenericResource extends InstructionAbstract implements InstructionPhase3 {

	/**
	 * Set on every executePh3 run and read later by doResource and getResourceId; null or empty
	 * means the resource gets no id.
	 */
	private String resourceId = null;

	@Override
	public void executePh3(GenerationContext context) {
		ExcelSheetPoint point = null;
		boolean ok = true;
		try {
			// Parameter 1 is the cell directly right of the instruction; a clone keeps the
			// instruction point itself unmoved.
			point = context.instructionPoint.clone().right(1);
			resourceId = point.getContentAsString();
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger()
						.log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read parameter at:"
								+ point.toString());
			ok = false;
		}
		if (ok) {
			// A null exlb means no extended link is open, so the resource would have no container.
			if (context.exlb == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb
							.getLogger().log(Level.ERROR,
									context.instructionPoint + " " + instruction
							+ ": Can only exist inside a generic linkbase. Make sure the instruction is inside a BOGENLINK - EOGENLINK blobk. "
							+ context.instructionPoint.toString());
				ok = false;
			} else {
				if (!(context.exlb instanceof GenericLinkbase)) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb
								.getLogger().log(Level.ERROR,
										context.instructionPoint + " " + instruction
												+ ": The extended link container is not a generic linkbase. Make sure the instruction is inside a BOGENLINK - EOGENLINK blobk. "
												+ context.instructionPoint.toString());
					ok = false;
				}
			}
		}
		// A missing id only warns: generation continues and the resource is created without an id.
		if (ok && resourceId == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
				context.tb.getLogger()
						.log(Level.WARN,
								context.instructionPoint + " " + instruction
										+ ": Shall contain a value on parameter 1 that will be used as resource id. "
										+ context.instructionPoint.toString());
		}
		// The skip on a null id avoids looking up a null id in the document.
		if (ok && resourceId != null) {
			// The lookup covers the whole parent document of the linkbase, so an id already used
			// anywhere in that file is rejected before any resource is built.
			if (context.exlb.getParentDocument().getElementById(resourceId) != null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
							+ ": Duplicate resource id '" + resourceId
							+ "' within the same linkbase. Change the first parameter to something not used or put this resource in a different file. "
							+ context.instructionPoint.toString());
				ok = false;
			}
		}
		if (ok) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE,
						context.instructionPoint + " " + instruction + ": " + (resourceId==null?"":resourceId));
			executeResource(context);
		}
	}

	protected abstract void executeResource(GenerationContext context);

	/**
	 * Skips both null and empty ids. A failing setId is logged but not rethrown, so the subclass
	 * still adds attributes and attaches the resource.
	 */
	protected void doResource(GenerationContext context, XBRLResource res) {
		if (resourceId != null && !resourceId.isEmpty()) {
			try {
				res.setId(resourceId);
			} catch (XBRLInconsistentDTSException ex) {
				// duplicates within the linkbase are normally already rejected in executePh3
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Duplicate resource id " + resourceId);
			}
		}
	}

	/**
	 * Sets context.exlb as the resource's raw parent; the shown subclasses call this last, after
	 * the id and attributes are in place.
	 */
	protected void addToLinkbase(GenerationContext context, XBRLResource res) {
		res.setRawParentXBRL(context.exlb);
	}

	protected String getResourceId() {
		return resourceId;
	}

}
