/*
 * Builds a dimension relationship node resource whose dimension QName is read from the cell twelve
 * columns right of the instruction. If the QName cannot be read, an error is logged and nothing is
 * generated; otherwise the dimension child is placed between the inherited doRelationshipNode1 and
 * doRelationshipNode2 steps and the resource is added to the linkbase.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.table.definition.XBRLDimensionRelationshipNode;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class TableDimensionRelationshipNode extends RelationshipNode {

	@Override
	protected void executeRelationshipNode(GenerationContext context) {
		ExcelSheetPoint point = context.instructionPoint.clone().right(12);
		boolean ok = true;
		QName qn = null;		
		try {
			qn = context.tb.getQNameAtPoint(context, point, true);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": " + e.getMessage());
			}
			ok = false;
		}
		if (ok) {
			// success - if non-valid at this point, do nothing
			doDimensionRelationshipNode(context, qn);
		}
	}

	private void doDimensionRelationshipNode(GenerationContext context, QName qn) {
		XBRLResource drn = new XBRLResource(context.exlb, XBRLDimensionRelationshipNode.resourceName, false);
		doRelationshipNode1(context, drn);
		
		XMLFragment dimensionFragment = new XMLFragment(context.dts);
		// The dimension element is added between the two inherited steps so it takes that position
		// among the node's children; its value is stored as a typed QName.
		dimensionFragment.setNodeName(new QName("http://xbrl.org/2014/table", "dimension", "table"));
		dimensionFragment.setValue(XMLTools.qnameValue(qn));
		drn.addChild(dimensionFragment);

		doRelationshipNode2(context, drn);
		
		addToLinkbase(context, drn);
	}

}
