/*
 * Registers a typed domain under a name in the shared cacheDomains map. executePh3 reads the name
 * and the address of a concept cell from the instruction row and passes them to
 * createTypedDomainName. That method returns with an error on the first failed check: a blank or
 * already used name, a concept that cannot be found, or one that lacks the typedDomainRef
 * attribute, is outside the dimensionItem substitution group or is not abstract. When every check
 * passes, it caches a domain with dimensionType 2 whose single member is the dimension concept
 * itself. Nothing is written to a linkbase here.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.Level;

public class TypedDomain extends DPBase implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {
		// Get the base definition information for the ClsDomain header
		ExcelSheetPoint point = null;
		boolean bExec = true;
		String typeName = null;
		ExcelSheetPoint contextPoint = null;

		try {
			// The type name stands in the code column (+2), as the code of DOMAIN and DOMAINDEF does
			point = context.instructionPoint.clone().right(2);// TYPENAME
			typeName = point.getContentAsString().trim();
			// Throwing here sends an empty name through the same catch and log as an unreadable
			// cell.
			if(typeName==null || typeName.isEmpty())
				throw new SheetPointAccessException("No domain name provided", point);
			// The next column, +3, holds the address of the cell that names the dimension concept.
			point.right();// Concept
			contextPoint = new ExcelSheetPoint(point.getContentAsString().trim(), context.wb);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " TYPEDDOMAIN: Cannot read parameter at:" + point.toString());
			bExec = false;
		}

		// All is ready, define the ClsDomain
		if (bExec) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " TYPEDDOMAIN: " + typeName);
			createTypedDomainName(context, typeName, contextPoint, context.dpContext.cacheDomains);
		}
	}
	private void createTypedDomainName(GenerationContext context, String typeName, ExcelSheetPoint pDef, Map<String, DPBase.ClsDomain> cacheDomains)
	{
		// Define the ClsDomain now
		if(typeName==null || typeName.trim().length()==0){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Typed domain name is null or the empty string. Review excel content near cell " + pDef.toString());
			return;
		}
		// Names share the map used by DOMAIN and DOMAINDEF codes, so a typed domain name cannot
		// reuse an explicit domain's code.
		ClsDomain aDomain=cacheDomains.get(typeName);
		if(aDomain!=null){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Duplicate domain name: " + typeName + ". Duplicates are illegal.");
			return;
		}
		// Retrieve the concept
		XMLFragment typedDef=null;
		try{
			// A lookup that throws and one that returns null are reported the same way.
			typedDef=context.tb.getConceptAtPoint(context.dts, pDef);
		}catch (SheetPointAccessException e){
			if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Cannot find element definition referenced at cell: "+pDef.toString()+ ". MUST be a typed domain element declaration.");
			return;
		}
		if(typedDef==null){
			if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Cannot find element definition referenced at cell: "+pDef.toString()+ ". MUST be a typed domain element declaration.");
			return;
		}
		if(typedDef.getAttribute(XDTProcessor.typedDomainRefQName)==null){
			if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Concept definition has no "+XDTProcessor.typedDomainRefQName+" attribute. Review element referenced at cell: "+pDef.toString()+ " is a proper typed domain element declaration.");
			return;			
		}
		XMLElementDefinition dimension=context.dts.getConcept(XDTProcessor.dimensionItemQName);
		// This is the same substitution-group test that Domain uses to reject members; here it
		// must hold.
		if(!dimension.isInSubstitutionGroup((XMLElementDefinition) typedDef)){
			if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Concept definition is not in the "+XDTProcessor.dimensionItemQName+" substitution group. Review element referenced at cell: "+pDef.toString()+ " is a proper typed domain element declaration.");
			return;						
		}
		if(!((XMLElementDefinition) typedDef).isAbstract()){
			if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Concept definition is not abstract. Review element referenced at cell: "+pDef.toString()+ " is a proper typed domain element declaration.");
			return;						
		}
		
		// No default member is set, and the single member is the dimension concept itself rather
		// than a domain member.
		aDomain=new DPBase.ClsDomain();
		aDomain.dimensionType=2;
		aDomain.def=null;
		aDomain.members=new Vector<DPBase.ClsMembers>();
		DPBase.ClsMembers aMember=new DPBase.ClsMembers();
		aMember.item=typedDef;
		aDomain.members.add(aMember);
		cacheDomains.put(typeName, aDomain);		
	}
}
