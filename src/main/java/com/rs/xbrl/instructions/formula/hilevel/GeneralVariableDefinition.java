/*
 * Builds a general formula variable from two workbook cells: the select expression and the
 * bindAsSequence flag. The constructor reads both cells at once, and addSpecificAttributes later
 * writes them onto the resource named by getResourceName. It fills the hooks of
 * VariableDefinitionImpl and contributes no aspects or filters.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLVariableFact;
import com.ihr.xbrl.om.formula.XBRLVariableGeneral;
import com.ihr.xbrl.om.formula.XBRLVariableParameter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.ArrayList;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public class GeneralVariableDefinition extends VariableDefinitionImpl {

	private boolean bindAsSequence = false; // default value is false

	public GeneralVariableDefinition(QName name, ExcelSheetPoint selectAtPoint,
			ExcelSheetPoint bindatSequenceAtPoint, GenerationContext context) {
		super();
		this.qName=name;
		// readSelectSheetPoint sets selectEpr. If selectEpr is still null afterwards, the problem
		// is only logged here, and generation goes on.
		readSelectSheetPoint(selectAtPoint, context);
		if (selectEpr == null && LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)){
			context.tb.getLogger().log(
					Level.ERROR,
					"General variable "
					+ (name.getPrefix().isEmpty() ? "" : name.getPrefix()+":")+name.getLocalPart()
							+ " is missing the select expression!. Please review the content of cell "
							+ selectAtPoint.toString());

		}
		try {
			// if the cell cannot be read, the default value is kept
			this.bindAsSequence = bindatSequenceAtPoint.getContentAsBoolean(
					false, false);
		} catch (SheetPointAccessException e) {
			// An unreadable flag cell falls back to false, so a blank cell never stops the
			// variable from being built.
			this.bindAsSequence = false;
		}
		
	}

	@Override
	public ArrayList<AspectOrFilter> getAspects() {
		return new ArrayList<AspectOrFilter>(); // general variables do not have aspects nor filters
	}


	@Override
	public QName getVarName() {
		return qName;
	}

	@Override
	protected QName getResourceName() {
		return XBRLVariableGeneral.resourceName;
	}
	
	@Override
	protected void addSpecificAttributes(XBRLResource res,
			GenerationContext context, BooleanValue isFallbackDefined,
			FallbackValuesTable fb) {
		if (this.selectEpr != null) {
			res.addAttribute(XBRLVariableParameter.select,
					selectEpr.getParsedExpression());
		}else{
			// With no parsed select, a placeholder text is written instead. The resource still
			// gets a select attribute, and the problem stays visible in the output.
			res.addAttribute(XBRLVariableParameter.select,"##Error in taxonomy source");
		}
		// bindAsSequence is always written, as true or false, using the attribute name taken from
		// the fact-variable class.
		res.addAttribute(
				XBRLVariableFact.bindAsSequence.getLocalPart(), // hint: I use the fields of another class
				BooleanValue.get(this.bindAsSequence));
		res.setRawParentXBRL(context.exlb);
		
		
	}

}
