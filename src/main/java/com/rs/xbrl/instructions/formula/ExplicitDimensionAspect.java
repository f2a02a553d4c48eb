/*
 * Builds an explicit dimension aspect rule fragment and stores it in context.aspects under
 * aspectId. The cell two to the right of the instruction holds the address of another cell, and
 * the QName read at that address names the dimension. The next cell gives the rule type, omit or
 * member. For member, the cell after that gives the member as a QName or an XPath expression. The
 * fragment gets the dimension attribute plus an omit child, a member child, or no child when the
 * type cell is empty.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.formula.aspects.DimensionExplicitRule;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class ExplicitDimensionAspect extends FLAspect {

	@Override
	protected void executeResource(GenerationContext context) {
		ExcelSheetPoint cloned = context.instructionPoint.clone().right(2);

		QNameValue dim = null;
		boolean ok = true;

		try {
			// The cell content is parsed as a sheet point address in the workbook, and the
			// dimension QName is read at that address rather than from this cell.
			ExcelSheetPoint valPoint = new ExcelSheetPoint(cloned.getContentAsString(), context.wb);
			dim = XMLTools.qnameValue(context.tb.getQNameAtPoint(context, valPoint, true));
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read variable name at " + cloned + " error is " + e.getMessage());
			ok = false;
		} catch (InvalidSheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read variable name at " + cloned + " error is " + e.getMessage());
			ok = false;
		}

		Type type = Type.undefined;
		QNameOrExpression valueQNameExpression = null;
		if (ok) {
			try {
				ExcelSheetPoint typePoint = context.instructionPoint.clone().right(3);
				ExcelSheetPoint valQnamePoint = typePoint.clone().right();

				String typeS = null;
				try {
					typeS = typePoint.getContentAsString();

				} catch (SheetPointException e) {
					// An unreadable type cell is treated like an empty one and leaves type
					// undefined.
					typeS = null;
					type = Type.undefined;
				}

				// Matching ignores case, so OMIT and Member are both accepted.
				if ("omit".equalsIgnoreCase(typeS)) {
					type = Type.omit;
				} else if ("member".equalsIgnoreCase(typeS)) {
					type = Type.member;
					// The member is read from the cell one to the right of the type cell, as
					// either a QName or an expression.
					valueQNameExpression = QNameOrExpression.readQcE(valQnamePoint, context);
				} else {
					// Any other non-empty type text raises an error, which stops the fragment from
					// being built.
					if (typeS != null && !typeS.isEmpty()) {
						throw new SheetPointAccessException("Unrecognized type '" + typeS + "'. recognized types are omit and member", valQnamePoint);
					}
				}

			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read variable name at " + cloned + " error is " + e.getMessage());
				ok = false;
			}
		}

		if (ok) {
			XMLFragment frag = new XMLFragment(context.dts, DimensionExplicitRule.resourceName);

			frag.addAttribute("dimension", dim);
			switch (type) {
			case omit:
				frag.addChild(new XMLFragment(context.dts, new QName("http://xbrl.org/2008/formula", "omit", "formula")));
				break;
			case member:
				XMLFragment member = new XMLFragment(context.dts, new QName("http://xbrl.org/2008/formula", "member", "formula"));
				addMemberQName(member, valueQNameExpression);
				frag.addChild(member);
				break;
			case undefined:
				break;
			}
			doSource(frag);
			context.aspects.put(aspectId, frag);
		}

	}

	/**
	 * Writes a qname child for a literal QName, or a qnameExpression child holding the XPath text;
	 * any other kind adds nothing.
	 */
	private void addMemberQName(XMLFragment parent, QNameOrExpression qnExp) {
		switch (qnExp.getType()) {
		case QName:
			XMLFragment frag = new XMLFragment(parent.getContainer(), new QName("http://xbrl.org/2008/formula", "qname", "formula"));
			frag.setValue(XMLTools.qnameValue(qnExp.getQName()));
			parent.addChild(frag);
			break;

		case XPath:
			XMLFragment frag2 = new XMLFragment(parent.getContainer(), new QName("http://xbrl.org/2008/formula", "qnameExpression", "formula"));
			frag2.setValue(new StringValue(qnExp.getExpression()));
			parent.addChild(frag2);
			break;
		default:
			break;

		}
	}

	/**
	 * undefined stands for an empty or unreadable type cell and yields a rule that carries only
	 * the dimension.
	 */
	enum Type {
		omit, member, undefined
	}

}
