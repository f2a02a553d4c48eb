package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class DimLink extends DPBase implements InstructionPhase3 {

	/**
	 <p>Generates dimensional information</p>
	 <p>The following parameters are read from the Excel sheet</p>
     <ol><li>The definition linkbase URI</li>
	 <li>Optional hypercube base name</li>
	 <li>The text for obtaining the resource id of the hypercube</li>
	 <li>The location of the top left cell of the <u>Dimensional definitions table</u></li>
	 <li>The location of the first concept to which the hypercubes belong</li>
	 <li>The location of the cells holding the END marker for hypercube definition</li>
	 <li>The location of the <u>Lookup table</u>; required when no hypercube base name is given</li>
	 <li>Opt: The role URI where the hypercubes will be stored</li>
	 <li>Opt: The role URI where the dimensions are defined</li>
     </ol> */
	@Override
	public void executePh3(GenerationContext gctx) {
		ExcelSheetPoint currPoint=null;
		boolean bValid=true;
		String myTaxonomy=null;
		String hypercubeBasename=null;
		String hypercubeId=null;
		ExcelSheetPoint dimensionsSp=null;
		ExcelSheetPoint conceptsTableSp=null;
		ExcelSheetPoint endMarkerSp = null;
		ExcelSheetPoint h2dTableSp=null;
		String definitionRole=null;
		String dimensionRole=null;

		try {
			// parameter 1: Dimension link base URI
			currPoint=gctx.instructionPoint.clone().right(1);
			myTaxonomy=TaxonomyBuilderUtils.getURIatPoint(currPoint,gctx.wb).toString();
			// parameter 2: Hypercube base name
			currPoint.right();
			// Parameter 2 is optional; when it is absent, hypercube naming is left to the lookup
			// table in parameter 7.
			try{ 
				hypercubeBasename=currPoint.getContentAsString().trim();
			}catch(SheetPointAccessException sae){
				if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.TRACE))
					gctx.tb.getLogger().log(Level.TRACE, gctx.instructionPoint.toString()+" DIMLINK: No value for parameter 2 found at "+currPoint.toString()+
							". Hypercubes will be created according to the content of parameter 7 (Lookup table)");
			}
			// parameter 3: Text having the resource ID
			currPoint.right();
			// Parameters 3 to 6 are required; a failure here invalidates the instruction.
			hypercubeId=currPoint.getContentAsString().trim();
			// parameter 4: Starting cell of dimensions table
			currPoint.right();
			dimensionsSp=new ExcelSheetPoint(currPoint.getContentAsString().trim(),gctx.wb);
			// parameter 5: Starting cell for concepts table
			currPoint.right();
			conceptsTableSp=new ExcelSheetPoint(currPoint.getContentAsString().trim(),gctx.wb);
			// parameter 6: Cell having the text for marking the end of the concept relationships
			currPoint.right();
			endMarkerSp=new ExcelSheetPoint(currPoint.getContentAsString().trim(),gctx.wb);
		} catch (SheetPointException e) {
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
				gctx.tb.getLogger().log(Level.ERROR,gctx.instructionPoint.toString()+" DIMLINK: Cannot read parameter at:"+currPoint.toString());
			bValid= false;
		}
		// parameter 7: Lookup table
		try{
			currPoint.right();
			String lookupTable=currPoint.getContentAsString();
			// A blank lookup cell leaves h2dTableSp null without an error; only an unreadable cell
			// checks whether parameter 2 can stand in.
			if(lookupTable!=null && lookupTable.trim().length()>0)
				h2dTableSp=new ExcelSheetPoint(lookupTable.trim(),gctx.wb);
		}catch(SheetPointException spe){
			if(hypercubeBasename!=null){
				if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.TRACE))
					gctx.tb.getLogger().log(Level.TRACE, gctx.instructionPoint.toString()+" DIMLINK: No value for parameter 7 found at "+currPoint.toString()+
							". Hypercubes will be created according to the content of parameter 2");
			}else{
				if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
					gctx.tb.getLogger().log(Level.ERROR, gctx.instructionPoint.toString()+" DIMLINK: No value for parameter 7 and no prefix for new concepts on parameter 2.");
				bValid=false;
			}
		}
		// parameter 8: role where hypercubes are stored
		try{
			// Parameters 8 and 9 are optional; when missing, their roles stay null.
			currPoint.right();
			definitionRole=TaxonomyBuilderUtils.getURIatPoint(currPoint,gctx.wb).toString();
		}catch(SheetPointAccessException pe){
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.TRACE))
				gctx.tb.getLogger().log(Level.TRACE, gctx.instructionPoint.toString()+" DIMLINK: No value for parameter 8 found at "+currPoint.toString()+
						". Hypercubes will be stored in a new role.");
		}
		// parameter 9: dimensional definition role/linkRole
		try{
			currPoint.right();
			dimensionRole=TaxonomyBuilderUtils.getURIatPoint(currPoint,gctx.wb).toString();
		}catch(SheetPointAccessException pe){
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.TRACE))
				gctx.tb.getLogger().log(Level.TRACE, gctx.instructionPoint.toString()+" DIMLINK: No value for parameter 9 found at "+currPoint.toString()+
						". Dimensions will be defined in a new role.");
		}
		
		// Check if we can create the definition linkbase
		if(gctx.tx==null && gctx.lb==null){
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
				gctx.tb.getLogger().log(Level.ERROR,gctx.instructionPoint.toString()+" DIMLINK: "+myTaxonomy+" is not inside a linkbase or taxonomy");
			bValid=false;
		}
		
		if(bValid){
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.TRACE))
				gctx.tb.getLogger().log(Level.TRACE,gctx.instructionPoint.toString()+" DIMLINK: "+myTaxonomy);
			if(h2dTableSp!=null &&  LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.TRACE))
				gctx.tb.getLogger().log(Level.TRACE,gctx.instructionPoint.toString()+" DIMLINK: Hypercube lookup table at:"+h2dTableSp.toString());
			createDimensionsLinkbase(gctx, myTaxonomy, hypercubeBasename, hypercubeId, dimensionsSp, conceptsTableSp, endMarkerSp, h2dTableSp,
					 definitionRole, dimensionRole);
		}
	}

	private void createDimensionsLinkbase(GenerationContext gctx, String dimension,
			String hypercubeBasename, String hypercuberesId,
			ExcelSheetPoint dimensionsSp, ExcelSheetPoint conceptsTableSp,
			ExcelSheetPoint endMarkerSp, ExcelSheetPoint h2dTable,
			String definitionRole, String dimensionRole) {
		DefinitionLinkbase localLB=this.createDefinitionLinkbase(gctx, dimension);
		if(localLB==null) return;
		// Cursor down the first column of the definitions table, giving each row's hypercube type.
		ExcelSheetPoint hypercubeTablePoint=dimensionsSp.clone();

		/** - Read the dimensions above the <u>Dimensional definitions table</u> */
		ExcelSheetPoint currPoint=dimensionsSp.clone();
		// The dimension header sits one column right and two rows above the table's top-left cell;
		// with the table at B10, dimensions are read from C8.
		currPoint.right().up().up();
		Vector<XBRLItem> vDims=new Vector<XBRLItem>();
		// - Get dimensions information
		this.readDimensionsTable(gctx,vDims, currPoint);
		// Without dimensions no hypercube can be defined, so the instruction stops before reading
		// any rows.
		if(vDims.size()==0){
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.WARN))
				gctx.tb.getLogger().log(Level.WARN,"DIMLINK instruction exists but no dimensions were found!");
			return;
		}
		if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.TRACE)){
			gctx.tb.getLogger().log(Level.TRACE,"Dimensions found in the lookup table:");
			for(XBRLItem dim:vDims){
				QName qn=dim.getQName();
				gctx.tb.getLogger().log(Level.TRACE,"  "+(qn.getPrefix().isEmpty()?"":qn.getPrefix()+":")+qn.getLocalPart());
			}
		}
		// Takes the first arcrole type found for each URI, so the DTS must already hold the all
		// and notAll arcrole types.
		XBRLArcroleType allAT=(XBRLArcroleType)gctx.dts.getArcroleType(XDTProcessor.all_arcrole_URI).get(0);
		XBRLArcroleType notAllAT=(XBRLArcroleType)gctx.dts.getArcroleType(XDTProcessor.notAll_arcrole_URI).get(0);

		ExcelSheetPoint currConcept=conceptsTableSp.clone();	// First concept
		// - Loop while end of symbols table is not found
		while(endMarkerSp.getRow()<=endMarkerSp.getSheet().getSheet().getLastRowNum()){
			String endDelimiter=null;
			try {
				endDelimiter=endMarkerSp.getContentAsString().trim();
				if("END".equalsIgnoreCase(endDelimiter)) break;
			} catch (SheetPointAccessException e2) {
				if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
					gctx.tb.getLogger().log(Level.ERROR,"Cannot read content of cell: "+endMarkerSp.toString()+" maybe \"end\" should be written on this cell. "
							+e2.getMessage());
				break;
			}
			XMLFragment currentConcept=null;
			// Get the concept
			try {
				currentConcept=gctx.tb.getConceptAtPoint(gctx.dts,currConcept);
			} catch (SheetPointAccessException e1) {
				if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
					gctx.tb.getLogger().log(Level.ERROR,"Definition linkbase: Cannot read concept from cell "+currConcept.toString()+" Error is: "+e1.getMessage());
				currentConcept=null;
			}
			// An unreadable concept cell skips the row without stopping the walk.
			if(currentConcept!=null){
				String hypercubeClosed=null;
				// Get the hypercube type (all/notAll, open/closed)
				try {
					hypercubeClosed=hypercubeTablePoint.getContentAsString().trim();
				} catch (SheetPointAccessException e) {
					hypercubeClosed=null;
				}
				// A blank or unreadable type cell means this concept gets no hypercube; the
				// cursors still advance.
				if(hypercubeClosed!=null && !"".equals(hypercubeClosed)){
					// Now create the hypercube
					boolean bClosed=true;
					boolean bAllArcType=true;
					if("C".equalsIgnoreCase(hypercubeClosed)){ // Closed
						bClosed=true;
						bAllArcType=true;
					}
					else if("O".equalsIgnoreCase(hypercubeClosed)){ // Open
						bClosed=false;
						bAllArcType=true;
					}
					else if("-C".equalsIgnoreCase(hypercubeClosed) || "C-".equalsIgnoreCase(hypercubeClosed) 
							|| "!C".equalsIgnoreCase(hypercubeClosed) || "C!".equalsIgnoreCase(hypercubeClosed)){ // notAll Closed
						bClosed=true;
						bAllArcType=false;
					}
					else if("-O".equalsIgnoreCase(hypercubeClosed) || "O-".equalsIgnoreCase(hypercubeClosed) 
							|| "!O".equalsIgnoreCase(hypercubeClosed) || "O!".equalsIgnoreCase(hypercubeClosed)){ // notAll Open
						bClosed=false;
						bAllArcType=false;
					}
					else{
						if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
							gctx.tb.getLogger().log(Level.ERROR,"Unknown hypercube type:'"+hypercubeClosed+"' valid options are 'C'losed or 'O'pen "+
									"for \"all\" and '!C' or '!O' for \"notAll\".");
						// An unrecognised type stops the whole walk, not just this row, so later
						// rows get no hypercube.
						break;
					}
					if(!(currentConcept instanceof XBRLItem)){
						if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
							gctx.tb.getLogger().log(Level.ERROR,"Only items can have hypercubes. Concept cell is:"+currConcept.toString());
						// A non-item concept with a type code likewise ends processing of all
						// remaining rows.
						break;
					}
					Vector<DPBase.ClsDimAndMembers> vParams=new Vector<DPBase.ClsDimAndMembers>();	// The parameters on the Dimensional definitions table
					// - Get parameters
					this.readDimensionalDefinitionTable(gctx, vParams,hypercubeTablePoint,vDims);
					
					ClsHypercube associatedHypercube=this.getOrCreateHypercube(gctx,hypercubeBasename, vParams, bClosed, hypercuberesId, h2dTable, definitionRole, dimensionRole, dimension);
					if(associatedHypercube==null){
						if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
							gctx.tb.getLogger().log(Level.ERROR,"Could not recover from previous errors. DEFLINK stoped");
						// A missing hypercube abandons the instruction for all remaining rows.
						return;
					}
					// - Create the relationship
					try {
						// The same all/notAll arcrole goes to the target role check and to the
						// relationship, so both must stay in step.
						XBRLAttribute[] xaCA=this.checkTargetroleAttribute(gctx,localLB.getRoleType(),(bAllArcType?allAT:notAllAT),associatedHypercube.vAttributes,associatedHypercube.hypercube);

						XBRLRelationship.make(localLB, DefinitionLinkbase.standard_arc, currentConcept, associatedHypercube.hypercube, (bAllArcType?allAT:notAllAT), xaCA, true);
					} catch (XBRLValidationException e) {
						if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
							gctx.tb.getLogger().log(Level.ERROR,"concept-hypercube 'all' relationship error: "+e.getMessage()+" cell is:"+hypercubeTablePoint.toString());
					}
				}
			}
			// Move to next symbol
			hypercubeTablePoint.down();
			endMarkerSp.down();
			currConcept.down();
		}
	}
}
