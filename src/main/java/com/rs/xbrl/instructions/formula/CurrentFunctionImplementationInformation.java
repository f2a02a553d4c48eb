/*
 * Collects what is known about a custom function implementation while it is being defined: the
 * sheet cell and id where it started, its input QNames, its ordered steps and its output
 * expression. EOFunctionImplementation later reads these values through context.currentFunction to
 * build the implementation resource.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

public class CurrentFunctionImplementationInformation {

	private ExcelSheetPoint cell;
	private String id;

	/**
	 * Both lists are created on the first add, so getInputs and getSteps return null until
	 * something has been added.
	 */
	private List<QName> inputs;
	private List<CustomFunctionStep> steps;
	private String output;

	public CurrentFunctionImplementationInformation(ExcelSheetPoint p, String id) {
		cell = p;
		this.id = id;
	}

	public ExcelSheetPoint getCell() {
		return cell;
	}

	public String getId() {
		return id;
	}

	public void addInput(QName n) {
		if (inputs == null)
			inputs = new LinkedList<>();
		inputs.add(n);
	}

	public void addStep(CustomFunctionStep step) {
		if (steps == null)
			steps = new LinkedList<>();
		steps.add(step);
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getOutput() {
		return output;
	}

	public List<QName> getInputs() {
		return inputs;
	}

	public List<CustomFunctionStep> getSteps() {
		return steps;
	}

}
