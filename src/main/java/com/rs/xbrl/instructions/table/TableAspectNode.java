/*
 * Builds a table aspect node from a one-letter aspect type at offset 3, after DefinitionNode has
 * read tagSelector. For type D it also reads a dimension QName at offset 4 and an
 * include-unreported flag at offset 6. If every read is valid, doTableAspectNode creates the
 * aspect node resource with one child element for the chosen aspect and adds it to the linkbase.
 * Any read or validation error is logged and nothing is emitted.
 */
package com.rs.xbrl.instructions.table;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.table.definition.XBRLAspectNode;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.CollectionArray;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.HashSet;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

public class TableAspectNode extends DefinitionNode {

	@Override
	protected void executeDefinitionNodeResource(GenerationContext context) {
		int ok = 1;
		
		ExcelSheetPoint sheetPoint =null;
		
		sheetPoint = context.instructionPoint.clone();
		
		// first element is resource, second is tagSelector and third is Aspect Node type
		sheetPoint.right(3);
		
		// get aspect node type
		String aspectNodeType = null;
		try {
			// Upper-casing lets "d" pass the check and match the upper-case cases in the switch.
			// An empty cell becomes "", which fails the check and is logged as an error.
			String s = sheetPoint.getContentAsString().trim().toUpperCase();
			aspectNodeType = s;
			if (!new HashSet<String>(CollectionArray.asCollection(new String[] { "C", "E", "P", "U", "D" })).contains(aspectNodeType)) {
				// not in allowed values
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,
							context.instructionPoint + " " + instruction + ": Value of the aspect node type at " + sheetPoint.toString() +
							" is '" + aspectNodeType + "' alowed values are 'C','E','P','U' or 'D'.");
				}
				ok = 0;
			}
		} catch (SheetPointAccessException e) {
			// Not provided
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR,
						context.instructionPoint + " " + instruction + ": Cannot read value of the aspect node type at " + e.getSheetPoint().toString() +
						" alowed values are 'C','E','P','U' or 'D'. error is " + e.getMessage());
			}
			ok = 0;
		}
		
		// if aspect node type is D (dimension read the dimension qname)
		QName dimensionQName = null;
		boolean includeUnreported = false;
		// The point moves past the type cell even when the type is not D; it is only used for D.
		sheetPoint = sheetPoint.right();
		// When the type cell could not be read, aspectNodeType is still null.
		// equalsIgnoreCase(null) returns false, so no dimension is read and ok is already 0.
		if ("D".equalsIgnoreCase(aspectNodeType)) {
				// read dimension qname
				try {
					dimensionQName = context.tb.getQNameAtPoint(context, sheetPoint, true);
					
					// move to next
					sheetPoint = sheetPoint.right(2);
					try {
						includeUnreported = sheetPoint.getContentAsBoolean(false /*leftReturnAllowed */, false /*rightReturnAllowed */);
					} catch (SheetPointException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR,
									context.instructionPoint + " " + instruction + ": Cannot read value of the abstract rule node (boolean value) at " + sheetPoint +
									" error is " + e.getMessage());
						}
						// For a dimension node, an unreadable flag cell cancels the node rather
						// than defaulting to false.
						ok = 0;
					}
				} catch (SheetPointAccessException e) {
					// The value is not prefixed name
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR,
								context.instructionPoint + " " + instruction + ": Cannot read dimension value at " + e.getSheetPoint().toString() +
								" prefix followed by local name expected. error is " + e.getMessage());
					}	
					ok = 0;
				}
		}
		
		// process
		if (ok != 0) {
			// create the aspect node 
			doTableAspectNode(context, aspectNodeType,  dimensionQName, includeUnreported);
		}
	}
	
	private void doTableAspectNode(GenerationContext context, String aspectNodeType, QName dimension, boolean includeUnreported) {
		XBRLResource resource = new XBRLResource(context.exlb, XBRLAspectNode.resourceName, false );
		
		doDefinitionNode(context, resource);
		
		// create Aspect node
		XMLFragment xf = new XMLFragment(context.dts);
		// This is reached only when ok is still set, so aspectNodeType is always one of the five
		// letters and each case applies.
		switch (aspectNodeType) {
		case "C" : 	xf.setNodeName(XBRLAspectNode.conceptAspectREC20140318); break;
		case "E" :	xf.setNodeName(XBRLAspectNode.entityIdentifierAspectREC20140318);break; 
		case "P" :	xf.setNodeName(XBRLAspectNode.periodAspectREC20140318); break;
		case "U" :	xf.setNodeName(XBRLAspectNode.unitAspectREC20140318); break;
		case "D" :	xf.setNodeName(XBRLAspectNode.dimensionAspectREC20140318); 
						xf.setValue(XMLTools.qnameValue(dimension));
						// The attribute is written only when the flag is true, so false leaves it
						// out.
						if (includeUnreported) {
							// Only the local part is used, so the attribute is written without a
							// namespace.
							xf.addAttribute(XBRLAspectNode.includeUnreportedValue.getLocalPart(), 
									BooleanValue.TRUE);
						}break;
		}
		
		resource.addChild(xf);
		addToLinkbase(context, resource);
	}

}
