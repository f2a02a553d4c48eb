/*
 * Holds the general variables read from the workbook. The table registers itself in
 * context.processedGeneralVariablesTable before readTable, so the context already points at it
 * while rows are read. Each row becomes a GeneralVariableDefinition, and the cell passed as
 * forTuple is read as its bindAsSequence flag.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

public class GeneralVariablesTable extends VariablesTable{

	private static final long serialVersionUID = -3059758124517324816L;

	public GeneralVariablesTable(ExcelSheetPoint point, GenerationContext context) {
		super();
		context.processedGeneralVariablesTable = this;
		readTable(point, context);

	}

	@Override
	protected VariableDefinition getVariableDefinition(QName localName,
			ExcelSheetPoint select, ExcelSheetPoint forTuple,
			GenerationContext context) {
		return new GeneralVariableDefinition(localName,select,forTuple,context);
	}
	


}
