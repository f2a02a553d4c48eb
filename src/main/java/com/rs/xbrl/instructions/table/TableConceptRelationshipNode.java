/*
 * Builds a concept relationship node resource from an instruction row and adds it to the linkbase.
 * The arcrole is read starting twelve columns right of the instruction and is mandatory: a read
 * failure logs an error and no node is made. The linkname and arcname are optional, each given as
 * either a QName or an XPath expression, just as the arcrole may be a string or an expression.
 * doConceptRelationshipNode assembles the child elements in a fixed order around the inherited
 * doRelationshipNode1 and doRelationshipNode2 steps before calling addToLinkbase.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.table.definition.XBRLConceptRelationshipNode;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.formula.QNameOrExpression;
import com.rs.xbrl.instructions.formula.StringOrExpression;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class TableConceptRelationshipNode extends RelationshipNode {

	@Override
	protected void executeRelationshipNode(GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(12);

		boolean ok = true;
		StringOrExpression arcrole = null;
		QNameOrExpression linkrole = null;
		QNameOrExpression arcrole2 = null;

		try {
			// The reader gets a clone, so its work cannot disturb point, which the optional reads
			// below still use.
			arcrole = StringOrExpression.read(point.clone(), context);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + e.getMessage());
			}
			ok = false;
		}
		
		try {
			// A failed read is ignored and leaves linkrole null, so no linkname element is
			// written.
			linkrole = QNameOrExpression.readQnE(point.right(2).clone(), context);
		} catch (SheetPointException e1) {
			// no problem - linkname is optional - and ignore the empty value
		}
		try {
			// A failed read leaves arcrole2 null, so no arcname element is written.
			arcrole2 = QNameOrExpression.readQnE(point.right(2).clone(), context);
		} catch (SheetPointException e1) {
			// no problem - arcname is optional - and ignore the empty value
		}
		if (ok) {
			// success - if non-valid at this point, do nothing
			doConceptRelationshipNode(context, arcrole, linkrole, arcrole2);
		}
	}

	private void doConceptRelationshipNode(GenerationContext context, StringOrExpression arcrole, QNameOrExpression linkrole, QNameOrExpression arcrole2) {
		XBRLResource crn = new XBRLResource(context.exlb, XBRLConceptRelationshipNode.resourceName, false);
		// The arcrole child is added after doRelationshipNode1 and before doRelationshipNode2,
		// with the linkname and arcname after both, so moving these calls changes the order of the
		// node's children in the output.
		doRelationshipNode1(context, crn);
		if (arcrole != null) {
			XMLFragment arcroleFragment = new XMLFragment(context.dts);
			// A string value becomes a table:arcrole element and an XPath value a
			// table:arcroleExpression holding the expression text; any other type adds no element.
			if (arcrole.getType() == StringOrExpression.Type.String) {
				arcroleFragment.setNodeName(new QName("http://xbrl.org/2014/table", "arcrole", "table"));
				arcroleFragment.setValue(new StringValue(arcrole.getString()));
				crn.addChild(arcroleFragment);
			} else if (arcrole.getType() == StringOrExpression.Type.XPath) {
				arcroleFragment.setNodeName(new QName("http://xbrl.org/2014/table", "arcroleExpression", "table"));
				arcroleFragment.setValue(new StringValue(arcrole.getExpression()));
				crn.addChild(arcroleFragment);
			}
		}
		
		doRelationshipNode2(context, crn);
		
		if (linkrole != null) {
			XMLFragment linkroleFragment = new XMLFragment(context.dts);
			if (linkrole.getType() == QNameOrExpression.Type.QName) {
				linkroleFragment.setNodeName(new QName("http://xbrl.org/2014/table", "linkname", "table"));
				// A QName is stored through XMLTools.qnameValue as a typed QName value, whereas
				// the expression variants store plain string text.
				linkroleFragment.setValue(XMLTools.qnameValue(linkrole.getQName()));
				crn.addChild(linkroleFragment);
			} else if (linkrole.getType() == QNameOrExpression.Type.XPath) {
				linkroleFragment.setNodeName(new QName("http://xbrl.org/2014/table", "linknameExpression", "table"));
				linkroleFragment.setValue(new StringValue(linkrole.getExpression()));
				crn.addChild(linkroleFragment);
			}
		}
		if (arcrole2 != null) {
			XMLFragment arcrole2Fragment = new XMLFragment(context.dts);
			if (arcrole2.getType() == QNameOrExpression.Type.QName) {
				arcrole2Fragment.setNodeName(new QName("http://xbrl.org/2014/table", "arcname", "table"));
				arcrole2Fragment.setValue(XMLTools.qnameValue(arcrole2.getQName()));
				crn.addChild(arcrole2Fragment);
			} else if (arcrole2.getType() == QNameOrExpression.Type.XPath) {
				arcrole2Fragment.setNodeName(new QName("http://xbrl.org/2014/table", "arcnameExpression", "table"));
				arcrole2Fragment.setValue(new StringValue(arcrole2.getExpression()));
				crn.addChild(arcrole2Fragment);
			}
		}
		// add the resource to the linkbase
		addToLinkbase(context, crn);
	}
}
