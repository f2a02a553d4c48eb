/*
 * Closes a custom function definition in phase 3 by turning the
 * CurrentFunctionImplementationInformation held in context.currentFunction into a custom-function
 * implementation resource in the current generic linkbase. Inputs become input children and steps
 * become step children, both in insertion order, and the output becomes an output child. The
 * resource is then attached and the current function is cleared. A BOFUNCTION instruction must
 * have set context.currentFunction first, otherwise only an error is logged.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.functions.custom.XBRLCustomFunctionImplementation;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.annotations.Instruction;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

@Instruction(token = "EOFUNCTION", purpose = "Creates a <cfi:implementation> resource in a generic linkbase. This is the instruction that closes the definition of the function implementation", parameters = {})
public class EOFunctionImplementation extends InstructionAbstract implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {
		// Without a preceding BOFUNCTION there is nothing to close, so nothing is written.
		if (context.currentFunction == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": missing BOFUNCTION.");
			return;
		}

		if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
			context.tb.getLogger().log(Level.TRACE, context.instructionPoint + " " + instruction + ":");

		// Adds the custom-function namespace and its schema to the schema locations before any
		// element from it is created.
		TaxonomyBuilder.addToSchemaLocation(//
				"http://xbrl.org/2010/custom-function", //
				"http://www.xbrl.org/2010/custom-function-implementation.xsd", //
				context);

		XBRLResource resource = new XBRLResource(context.exlb, XBRLCustomFunctionImplementation.resourceName, false);
		String id = context.currentFunction.getId();
		// A null or empty id leaves the resource without an id. A duplicate id is logged, but the
		// resource is still built and attached.
		if (id != null && !id.isEmpty()) {
			try {
				resource.setId(id);
			} catch (XBRLInconsistentDTSException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Duplicate resource id " + id);
			}
		}

		{
			List<QName> inputs = context.currentFunction.getInputs();
			if (inputs != null) {
				for (QName qn : inputs) {
					XMLFragment f = new XMLFragment(context.dts, XBRLCustomFunctionImplementation.input);
					f.addAttribute(XBRLCustomFunctionImplementation.name, XMLTools.qnameValue(qn));
					resource.addChild(f);
				}
			}
		}

		{
			List<CustomFunctionStep> steps = context.currentFunction.getSteps();
			if (steps != null) {
				for (CustomFunctionStep step : steps) {
					XMLFragment f = new XMLFragment(context.dts, XBRLCustomFunctionImplementation.step);
					f.addAttribute(XBRLCustomFunctionImplementation.name, XMLTools.qnameValue(step.getName()));
					f.setValue(step.getXpath());

					resource.addChild(f);
				}
			}
		}

		{
			String output = context.currentFunction.getOutput();
			if (output != null) {
				XMLFragment f = new XMLFragment(context.dts, XBRLCustomFunctionImplementation.output);
				f.setValue(output);
				resource.addChild(f);
			}
		}

		// Clearing currentFunction after attaching lets the next BOFUNCTION start fresh, and makes
		// a repeated EOFUNCTION report the missing BOFUNCTION error.
		resource.setRawParentXBRL(context.exlb);
		context.currentFunction = null;
	}

}
