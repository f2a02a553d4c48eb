/*
 * Turns a column of dimension concepts in the workbook into dimension definitions in a definition
 * linkbase. executePh3 reads the parameters from the cells to the right of the instruction cell,
 * requires the context to hold a taxonomy or linkbase, and then hands over to
 * createDimensionsOpen. That method walks down from the first dimension cell and reads each row's
 * domain name two columns to the right. It passes each pair to the inherited getOrCreateDimension
 * and getOrCreateDimensionUse helpers. The walk ends at the sheet's last row, at the first cell
 * that yields no concept, or at an unreadable cell.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import org.apache.logging.log4j.Level;

public class DimDef extends DPBase implements InstructionPhase3 {
	/**
	 <p>This instruction creates the dimension definitions in the definition linkbase.</p>
	 <ol><li>parameter 1: the definition linkbase URI</li>
	 <li>parameter 4: the cell location of the first dimension; the domain identifier is read two cells to its right</li>
	 <li>parameter 5: optional URI used when creating the dimension use</li></ol> */
	@Override
	public void executePh3(GenerationContext gctx) {
		// The point is declared outside the try blocks so the error messages can report the cell
		// that was reached when a read failed.
		ExcelSheetPoint currPoint=null;
		boolean bValid=true;
		String sDimension=null;
		ExcelSheetPoint dataPoint=null;
		String sDimensionFilename=null;

		try {
			// parameter 1: Dimension link base URI
			currPoint=gctx.instructionPoint.clone().right(1);
			sDimension=TaxonomyBuilderUtils.getURIatPoint(currPoint,gctx.wb).toString();
			// parameter 4: Point for get the dimension/domain identification
			currPoint.right().right().right();
			// Parameter 4 holds a cell reference, not a value; with the instruction in column A,
			// parameter 1 is read from B and this reference from E.
			dataPoint=new ExcelSheetPoint(currPoint.getContentAsString().trim(),gctx.wb);
		} catch (SheetPointException e) {
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
				gctx.tb.getLogger().log(Level.ERROR,gctx.instructionPoint.toString()+" DIMDEF: Cannot read parameter at:"+currPoint.toString());
			bValid= false;
		}
		// parameter 5: optional URI
		try {
			// Steps from the parameter 4 cell to parameter 5, so with the instruction in A this
			// reads F.
			currPoint.right();
			sDimensionFilename=TaxonomyBuilderUtils.getURIatPoint(currPoint,gctx.wb).toString();
		} catch (SheetPointAccessException e1) {
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.WARN))
				gctx.tb.getLogger().log(Level.WARN,gctx.instructionPoint.toString()+" DIMLINK: Cannot read parameter at:"+currPoint.toString());
			// A missing parameter 5 only logs a warning; the dimension use is then created with a
			// null filename instead of cancelling the instruction.
			sDimensionFilename=null;
		}
		
		// Check if we can create the definition linkbase
		if(gctx.tx==null && gctx.lb==null){
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
				gctx.tb.getLogger().log(Level.ERROR,gctx.instructionPoint.toString()+" DIMDEF: "+sDimension+" is not inside a linkbase or taxonomy");
			bValid=false;
		}
		
		if(bValid){
			if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.TRACE))
				gctx.tb.getLogger().log(Level.TRACE, gctx.instructionPoint.toString()+" DIMDEF: "+sDimension);
			createDimensionsOpen(gctx, sDimension, dataPoint, sDimensionFilename);
		}
	}

	/**
	 * domainSp is moved down in place, so the caller's point ends on the row where the walk
	 * stopped.
	 */
	private void createDimensionsOpen(GenerationContext gctx, String dimension, ExcelSheetPoint domainSp, String filename) {
			DefinitionLinkbase localLB=this.createDefinitionLinkbase(gctx, dimension);
			// A null linkbase from the inherited helper means nothing can be written, so no rows
			// are read.
			if(localLB==null) return;
			
			while(domainSp.getRow()<=domainSp.getSheet().getSheet().getLastRowNum()){
				XMLFragment currentConcept=null;
				try {
					currentConcept=gctx.tb.getConceptAtPoint(gctx.dts,domainSp);
					// A row that resolves to no concept is taken as the end of the list.
					if(currentConcept==null) break;
				} catch (SheetPointAccessException e1) {
					if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
						gctx.tb.getLogger().log(Level.ERROR,"DIMDEF: Cannot access to content of cell: "+domainSp.toString()+"\n exception is: "+e1.getMessage());
					break;
				}
				// Works on a copy so that moving right to the domain column leaves domainSp in the
				// dimension column; a dimension in C10 takes its domain from E10, and the next row
				// read is C11.
				ExcelSheetPoint currPoint=domainSp.clone();
				if(currentConcept instanceof XBRLItem){
					XBRLItem currentDimension=(XBRLItem)currentConcept;
					// - Check dimension belongs to "dimensionItem" substitution group
					if(currentDimension.isInSubstitutionGroup(XDTProcessor.dimensionItemQName)){
						// - Take the domain name
						currPoint.right().right();
						String domainName;
						try{
							domainName=currPoint.getContentAsString().trim();
						} catch (SheetPointAccessException e) {
							if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
								gctx.tb.getLogger().log(Level.ERROR,"DIMDEF: Domain definition at point: "+currPoint.toString()+" cannot be obtained");
							// An unreadable domain cell stops the whole walk, unlike a
							// non-dimension concept, which is only logged and skipped.
							break;
						}

						// Now create the dimension and its <u>use</u>
						getOrCreateDimensionUse(gctx,localLB, getOrCreateDimension(gctx, domainName, currentDimension), filename, dimension);
					}
					else{
						if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
							gctx.tb.getLogger().log(Level.ERROR,"DIMDEF: Concept at point: "+domainSp.toString()+" is not a dimension item.\nIt must be in the xbrldt:dimensionItem substitution group");
					}
				}
				else{
					if(LogUtils.isEnabledFor(gctx.tb.getLogger(),Level.ERROR))
						gctx.tb.getLogger().log(Level.ERROR,"DIMDEF: Concept at point: "+domainSp.toString()+" is not an XBRLConcept definition");
				}
				
				// Move to next cell
				domainSp.down();
			}
	}

}
