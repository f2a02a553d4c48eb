package com.rs.xbrl.instructions.pack;

import com.ihr.xbrl.om.resolvers.TaxonomyPackageURIResolver;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.logging.log4j.Level;

/**
 * Copies a file to the catalog. The file name is relative to the
 * workbook location.<br>
 * <hr>
 * <h5>Instruction Structure:</h5>
 * <div class="instruction-cell"><span>1</span><b>INSTRUCTION</b></div>
 * <br>
 * <div class="instruction-cell"><span>4</span><b>FILE NAME</b></div>
 * <br>
 * <b>Must contain a value.</b> Name of the file to copy to the catalog. Relative to
 * the workbook location.
 * <br>
 */
public class Catalog extends InstructionAbstract implements InstructionPhase3 {

	/**
	 * Runs in phase 3 and copies one file into the catalog. Every failure is logged, never thrown.
	 */
	@Override
	public void executePh3(GenerationContext context) {
		File f = null;
		boolean caught = true;
		// Read the URI to test for existence.
		String uriStringRel;
		try {
			// The file name sits three columns right of the instruction cell. It is resolved
			// against the workbook URI, so relative names refer to the workbook's folder.
			uriStringRel = context.instructionPoint.clone().right(3).getContentAsString();
			URI theURI = context.excelURI.resolve(uriStringRel);
			// new File(URI) only accepts absolute file: URIs.
			f = new File(theURI);
			// Test existence!
			if (!f.exists()) {
				caught = false;
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": file " + uriStringRel
									+ " does not exists at " + theURI + "!");
				}
			}
			// Test read access.
			if (caught) {
				// Checked only after existence, so a missing file logs a single error.
				if (!f.canRead()) {
					caught = false;
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR,
								context.instructionPoint + " " + instruction + ": file " + uriStringRel
										+ " cannot be read!");
					}
				}
			}
		} catch (SheetPointException spe) {
			caught = false;
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
						+ ": Must contain a value on parameter 3 'file name'. "
						+ context.instructionPoint.clone().right(3).toString());
			}
		} catch (IllegalArgumentException iae) {
			caught = false;
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
						+ ": invalid file name on parameter 3 'file name'. " + iae.getMessage());
			}
		}

		// Now just copy the file.
		if (caught) {
			try {
				// Copy the file to the catalog.
				TaxonomyPackageURIResolver.copyFile(f);
			} catch (IOException e) {
				// A copy failure is logged; the instruction still completes.
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction
							+ ": IOException while copying file to catalog. " + e.getMessage());
				}
			}
		}

	}
}
