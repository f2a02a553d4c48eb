/*
 * Builds a formula parameter from a select cell and an optional type cell. The constructor
 * resolves the type once, either through a prefix matched to a DTS taxonomy or as a built-in type
 * through TaxonomyBuilder. addSpecificAttributes then writes the name, then select or required,
 * then as when a type exists.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.XBRLVariableParameter;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public class ParameterVariableDefinition extends VariableDefinitionImpl {

	private XBRLXSDTypeDefinition type;

	public ParameterVariableDefinition(QName name, ExcelSheetPoint selectAtPoint,
			ExcelSheetPoint itemTypeAtPoint, GenerationContext context) {
		super();
		this.qName=name;
		readSelectSheetPoint(selectAtPoint, context);
		type = readType(itemTypeAtPoint, context);
	}



	/**
	 * Returns null when the cell cannot be read, so a parameter without a type is allowed. A
	 * prefixed type missing from the DTS is logged as an error and also gives null.
	 */
	private XBRLXSDTypeDefinition readType(ExcelSheetPoint itemTypeAtPoint,
			GenerationContext context) {
		String typename = null;

		// get cell content
		try {
			typename = itemTypeAtPoint.getContentAsString().trim();
		} catch (SheetPointAccessException e) {
			// nothing to do here: content value is null
		}

		// if type is null return without problem
		if (typename == null) {
			return null;
		}

		String prefix;
		XBRLXSDTypeDefinition type;
		String typenameNS;
		QName typeQn;

		// check if it is a taxonomy type or a built-in type.
		int colon = typename.indexOf(":"); // a prefix denotes a taxonomy type
		// The name is split at the first colon: for example, p:T gives the prefix p and the local
		// name T, and the namespace comes from a taxonomy declared with prefix p.
		if (colon >= 0) {
			prefix = typename.substring(0, colon);
			typename = typename.substring(colon + 1);
			Iterator it = null;
			it = context.dts.getTaxonomyByPrefix(prefix);
			// An unknown prefix only warns. The lookup then goes on with an empty namespace, and
			// the type check below decides the result.
			if (!it.hasNext()) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
					context.tb.getLogger()
							.log(Level.WARN,
									"Namespace for type definition at "
											+ itemTypeAtPoint.toString()
											+ " was not found in the DTS.");
				}
				typenameNS = "";
			} else {
				// Only the first taxonomy returned for the prefix supplies the namespace.
				typenameNS = ((XBRLTaxonomy) it.next()).getTargetNamespace();
			}
			typeQn = new QName(typenameNS, typename, prefix);
			type = context.dts.getTypeDefinition(typeQn);
			if (type == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger()
							.log(Level.ERROR,
									"Item type at "
											+ itemTypeAtPoint.toString() + " is "
											+ prefix + ":" + typename
											+ ". The type is not defined in the DTS.");
				}
				return null;
			}
		} else { // built in type
			// Unprefixed names are resolved from the same cell by TaxonomyBuilder. A null result
			// is passed back without any more logging here.
			type = TaxonomyBuilder.getTypeDefinitionAtPoint(context,
					itemTypeAtPoint);
			if (type == null) {
				return null;
			}
		}
		return type;

	}



	@Override
	public ArrayList<AspectOrFilter> getAspects() {
		// parameters have no aspects
		return new ArrayList<AspectOrFilter>();
	}

	@Override
	public QName getVarName() {
		return qName;
	}

	@Override
	protected QName getResourceName() {
		return XBRLVariableParameter.resourceName;
	}

	@Override
	protected void addSpecificAttributes(XBRLResource res,
			GenerationContext context, BooleanValue isFallbackDefined,
			FallbackValuesTable fb) {
		res.addAttribute(
				XBRLVariableParameter.name.getLocalPart(),
				XMLTools.qnameValue(this.getVarName()));
		if (this.selectEpr != null) {
			res.addAttribute(XBRLVariableParameter.select,
					selectEpr.getParsedExpression());
		}
		// A parameter with no select expression is marked required instead, so exactly one of
		// select and required is written.
		if (selectEpr == null) {
			res.addAttribute(XBRLVariableParameter.required.getLocalPart(), BooleanValue.TRUE);
		}
		// The as attribute is written only when readType resolved a type. Otherwise it is left
		// out.
		if (type != null) {
			res.addAttribute(XBRLVariableParameter.as.getLocalPart(),
					XMLTools.qnameValue(type.getName()));
		}
		res.setRawParentXBRL(context.exlb);
	}
	

}
