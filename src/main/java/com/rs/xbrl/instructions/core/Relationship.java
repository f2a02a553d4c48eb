package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.CalculationLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * The ABSTRACT class for all the relationships generation process.
 * 
 * Parameter 3 holds the id of the source element of the relationship and parameter 4 the id of the 
 * target element. The current extended link must be an instance of the class given by the sub-class.
 */
public abstract class Relationship extends InstructionAbstract implements InstructionPhase3 {

	// The following work variables are shared among the sub-classes
	
	/** The source element of the relationship */
	protected XMLFragment		relFrom = null;
	/** The target element of the relationship */
	protected XMLFragment		relTo = null;
	/** The raw information of the FROM ID as taken from input */
	protected String			fromId = null;
	/** The raw information of the TO ID as taken from input */
	protected String			toId = null;

	/**
	 * The real phase 3 execution.
	 */
	@Override
	public void executePh3(GenerationContext gc) {
		
		ExcelSheetPoint 		catPoint = null;
		boolean				exists = true;
		
		try {
			// Cloning keeps gc.instructionPoint in place; parameter 3 is three cells to the right
			// of the instruction cell.
			catPoint=gc.instructionPoint.clone().right(3);
			fromId = catPoint.getContentAsString().trim();
			relFrom = TaxonomyBuilder.getXMLFragment(fromId, gc);
		
			catPoint=gc.instructionPoint.clone().right(4);
			toId = catPoint.getContentAsString().trim();
			relTo = TaxonomyBuilder.getXMLFragment(toId, gc);
			
		}
		catch (SheetPointException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": Cannot read parameter at:"+catPoint.toString()); exists=false;} 
		catch (NullPointerException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": Cannot read parameter at:"+catPoint.toString()); exists=false;}
		
		// Each check runs only while exists is still true, so only the first problem found is
		// logged for the instruction.
		if (exists && gc.exlb==null) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": "+getLinkbaseErrorMessage()+". "+gc.instructionPoint.toString());
			exists = false;
		}
		
		// The sub-class decides which extended link type is acceptable, so one base class serves
		// every linkbase kind.
		if (exists && !getLinkbaseClass().isInstance(gc.exlb)) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint+" "+instruction+": "+getLinkbaseErrorMessage()+". "+gc.instructionPoint.toString());
			exists = false;
		}
		
		if (exists && relFrom==null) { 
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) gc.tb.getLogger().log(Level.WARN, gc.instructionPoint+" "+instruction+": Relationship source element not found. Review the content of parameter 3 "+fromId); exists=false;
		}
		if (exists && relTo==null) { 
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) gc.tb.getLogger().log(Level.WARN, gc.instructionPoint+" "+instruction+": Relationship target element not found. Review the content of parameter 4 "+toId); exists=false;
		}
		
		if (exists) { 
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.TRACE)) gc.tb.getLogger().log(Level.TRACE, gc.instructionPoint+" "+instruction+": "+fromId+" -> "+toId);
			// executeArc is reached only when both elements were found and gc.exlb is of the
			// sub-class's linkbase type.
			executeArc(gc);
		}
	}

	/**
	 * The concrete sub-class must override this method to implement the proper arc NOT considering if the references or 
	 * related parameters are valid (it reaches here just when they are OK).
	 * @param gc The current generation context
	 */
	protected abstract void executeArc(GenerationContext gc); 
	
	/**
	 * The concrete sub-class must override this method to indicate the Linkbase class it intends to reference.
	 * @return The Linkbase class
	 */
	protected abstract Class<? extends XBRLExtendedLink> getLinkbaseClass();
	
	/**
	 * The concrete sub-class must override this method to indicate the Linkbase error message in case a proper 
	 * reference to the linkbase is not obtained.
	 * @return The error message text
	 */
	protected abstract String getLinkbaseErrorMessage();
	
	/**
	 * This method is used by the concrete 'arc creation' methods to create the arc. 
	 * <BR>
	 * 
	 * @param gc The generation context
	 * @param arcroleURI The arcrole URI 
	 * @param rpUseAttribute The sheet point of the "use", "priority" and "order" attributes (and "weight" on a calculation arc). Indicate null if there are none
	 * @param usedOnClass The arc name; a warning is logged if the arcrole is not declared as used on it
	 */
	void generateArc(GenerationContext gc, String arcroleURI, ExcelSheetPoint rpUseAttribute, QName usedOnClass) {
		
		DTSContainer dts = gc.dts;
		XBRLArcroleType arcrole = null;
		
		try { 
			// get(0) throws IndexOutOfBoundsException when no arcrole type is declared with this
			// URI; the catch below turns that into a null arcrole. When several types share the
			// URI, only the first one is used.
			arcrole =(XBRLArcroleType)dts.getArcroleType(arcroleURI).get(0); // Only the first arcrole type with this URI is used
			// A mismatch with usedOnClass only logs a warning; the arc is still created with this
			// arcrole.
			if (!arcrole.isUsedOn(usedOnClass) && LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) 
				gc.tb.getLogger().log(Level.WARN, gc.instructionPoint.toString()+" "+instruction+": arcrole URI:"+arcroleURI+" Cannot be used in "+XMLTools.qnameToString2(usedOnClass)+". Add '"+XMLTools.qnameToString2(usedOnClass)+"' to parameter 2 of the ARCROLE instruction.");
		}
		catch (IndexOutOfBoundsException e) { arcrole = null; }
		
		if (arcrole==null) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, "Arcrole URI: "+arcroleURI+" is not a standard arcrole and is not defined in the DTS. You may need to include the schema where the arcrole is defined in a LOAD instruction or use a ARCROLE instruction to define it");
			return;
		}
		
		XBRLAttribute attrs[] = null;
		
		// attrs stays null when there is no attribute sheet point, and make receives that null.
		if (rpUseAttribute!=null) attrs = gc.tb.readAttributes(rpUseAttribute, gc, false, CalculationLinkbase.standard_arc.equals(usedOnClass) ? new String[] {"use", "priority", "order", "weight"} : new String[] {"use", "priority", "order"}); 
		
		try {
			// A validation failure is logged and generation carries on with the next instruction.
			XBRLRelationship.make(gc.exlb, usedOnClass, relFrom, relTo, arcrole, attrs, true); 
		}
		catch (XBRLValidationException e) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, "Exception during the creation of the relationship. Error is:"+e.getMessage()+". Cell: "+gc.instructionPoint.toString());
		}
	}

}
