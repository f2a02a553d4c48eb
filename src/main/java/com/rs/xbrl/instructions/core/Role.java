package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLRuntimeException;
import com.ihr.xbrl.om.exLinks.CalculationLinkbase;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.LabelLinkbase;
import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.exLinks.ReferenceLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLUsedOn;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * The class to generate the role declarations.
 * 
 * Instruction format: 
 *     role 
 *     [ 
 *        Parameter 1 : ROLE.Id to generate (make sure this is a proper ID)
 *        Parameter 2 : Coma separated list of used-on values: "P" for presentation, "C" for calculation, "D" for definition, 
 *                      "L" for label, "R" for reference and "F", "G" or "T" for generic. Any other value is resolved as a QName
 *        Parameter 3 : Role URI
 *        Parameter 4 : Role definition, this is a string to describe the role or a sheet point pointing to the 
 *                      cell holding the definition
 *     ]
 *     (endinstruction)
 */
public class Role extends InstructionAbstract implements InstructionPhase3 {
							  
	@Override
	public void executePh3(GenerationContext gc) {
		
		XBRLRoleType role = XBRLRoleType.make(gc.dts);
		role.setVirtual(false);
		String definition = null;
		String roleURI = null;
		ExcelSheetPoint catPoint = null;
		boolean exists = true;
		
		try {
			// After this clone, catPoint is moved in place, so each right() below steps to the
			// next parameter.
			catPoint = gc.instructionPoint.clone().right(1); // P1
			String idroot = catPoint.getContentAsString().trim();
			
			// An invalid id ends the instruction at once, and the role is never added to the
			// taxonomy.
			try { role.setId (idroot); }
			catch (XBRLInconsistentDTSException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, "ROLE: the role definition on cell "+catPoint.toString()+" has an invalid value for the role ID. The invalid value is \""+idroot+"\""); return; }
			
			catPoint.right(); // P2
			
			String usedOn = catPoint.getContentAsString().trim();
			// Tokens are trimmed before comparison, so a space after a comma does not stop a letter
			// code from matching.
			StringTokenizer st = new StringTokenizer(usedOn, ",");
			while (st.hasMoreTokens()) {
				String tok = st.nextToken().trim();
				if ("P".equalsIgnoreCase(tok)) XBRLUsedOn.make(role, PresentationLinkbase.lbType);
				else if ("C".equalsIgnoreCase(tok)) XBRLUsedOn.make(role, CalculationLinkbase.lbType);
				else if ("D".equalsIgnoreCase(tok)) XBRLUsedOn.make(role, DefinitionLinkbase.lbType);
				else if ("L".equalsIgnoreCase(tok)) XBRLUsedOn.make(role, LabelLinkbase.lbType);
				else if ("R".equalsIgnoreCase(tok)) XBRLUsedOn.make(role, ReferenceLinkbase.lbType);
				else if ("F".equalsIgnoreCase(tok) || "G".equalsIgnoreCase(tok) || "T".equalsIgnoreCase(tok)) XBRLUsedOn.make(role, GenericLinkbase.lbType);
				else { 
					QName qnameUsedOn = gc.tb.getQName(tok, gc, gc.tx, gc.lb);
					// A token that does not resolve to a QName is dropped without any log entry.
					if (qnameUsedOn!=null) XBRLUsedOn.make(role, qnameUsedOn);
				}
			}
			
			catPoint.right(); // P3 
			roleURI = TaxonomyBuilderUtils.getURIatPoint(catPoint, gc.wb).toString();
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.TRACE)) gc.tb.getLogger().log(Level.TRACE, gc.instructionPoint.toString()+" ROLE: "+roleURI);
			
			role.setRoleAndArcroleURI(roleURI);
	
			catPoint.right(); // P4
			String roleDefCell = null;
			// An unreadable parameter 4 counts as empty, and the definition then stays null.
			try {roleDefCell = catPoint.getContentAsString().trim();} catch (SheetPointAccessException e) {roleDefCell = null;}
			if (roleDefCell!=null && roleDefCell.length()>0) {
				try {
					// Parameter 4 is first tried as a sheet point, and that cell's content becomes
					// the definition. Text that is not a sheet point is used directly.
					catPoint = new ExcelSheetPoint(roleDefCell, gc.wb);
					definition = catPoint.getContentAsString();
				} 
				catch (InvalidSheetPointException e) { 
					definition = roleDefCell; // Use the text itself as the definition
				} 
				catch (SheetPointAccessException e) { 
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) gc.tb.getLogger().log(Level.WARN, gc.instructionPoint.toString()+" ROLE: Cannot read cell definition at "+catPoint.toString()+" Error is: "+e.getMessage()+" Role definition will be set to '"+roleDefCell+"'");
					definition = roleDefCell; // Use the text itself as the definition
				}
			}	
		}
		catch (SheetPointException e) { 
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint.toString()+" ROLE: Cannot read parameter at "+catPoint.toString()+" Error is: "+e.getMessage()); exists = false;
		} 

		// The role is attached to the taxonomy root node, so it needs an open BOT - EOT block.
		if (gc.tx==null) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR,gc.instructionPoint.toString()+" ROLE: instruction at "+catPoint.toString()+". Not inside BOT - EOT instructions block"); exists=false;}
		
		if (exists) {
			role.setDefinition(definition);
			try {
				gc.tx.getTaxonomyRootNode().addChild(role);
			}
			catch (XBRLRuntimeException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint.toString()+" Error generating role "+roleURI+" exception is:"+e.getMessage());	
			}
			
		}
		
	}
	
}
