/*
 * Holds the formula parameters. The table records itself as context.processedParametersTable
 * before reading rows, and each row becomes a ParameterVariableDefinition, with the forTuple cell
 * used as the item type.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

public class ParametersTable extends VariablesTable {
	
	private static final long serialVersionUID = 5553383252347196599L;

	public ParametersTable(ExcelSheetPoint p, GenerationContext context) {
		context.processedParametersTable = this;
		readTable(p, context);
	}

	@Override
	protected VariableDefinition getVariableDefinition(QName localName,
			ExcelSheetPoint select, ExcelSheetPoint forTuple,
			GenerationContext context) {
		return new ParameterVariableDefinition(localName, select, forTuple, context);
	}
	
}
