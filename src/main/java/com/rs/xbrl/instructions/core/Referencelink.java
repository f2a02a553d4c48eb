package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.ReferenceLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import net.sf.saxon.type.ValidationException;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.DateValue;
import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

/** The instruction loads the concept-reference relationships defined in the Excel workbook.
 * The parameters are as follows.
 * 
 * <table border="1">
 * <tr><td> Position</td><td>Function</td></tr>
 * <tr><td>D + 1 </td><td>Role of the extended link</td></tr>
 * <tr><td>D + 4 </td><td>Address of the cell holding the role of the first reference. The reference parts are read from the cells to its right.</td></tr>
 * <tr><td>D + 5 </td><td>Address of the cell holding the first concept.</td></tr>
 * <tr><td>D + 6 </td><td>Comma separated list of the reference part elements, one per column.</td></tr>
 * </table>
 * 
 *  Every row, starting at the given cells, creates a reference resource and a concept-reference relationship
 *  from the concept in that row. Processing stops at the first row without a concept. Resources equal to one
 *  already in the DTS are reused.
 */
public class Referencelink extends ReferenceLinkAbstract implements InstructionPhase3{

	public void executePh3(GenerationContext context) {
		boolean bValid=true;
		ExcelSheetPoint pP=null;
		String sRole=null;
		ExcelSheetPoint pRef=null;
		ExcelSheetPoint pConceptList=null;
		String sElementList=null;
		
		// Get the role and the parameters.
		try {
			// D+4 and D+5 hold cell addresses, not values. They become points in the workbook: the
			// role column and the concept column that are walked row by row.
			pP=context.instructionPoint.clone().right(1);
			sRole=TaxonomyBuilderUtils.getURIatPoint(pP,context.wb).toString();
			pP=context.instructionPoint.clone().right(4);
			pRef=new ExcelSheetPoint(pP.getContentAsString().trim(),context.wb);
			pP.right();
			pConceptList=new ExcelSheetPoint(pP.getContentAsString().trim(),context.wb);
			pP=context.instructionPoint.clone().right(6);
			sElementList=pP.getContentAsString().trim();
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " REFLINK: Cannot read parameter at:"+pP.toString());
			bValid=false;
		}
		
		// Fails only when there is neither a taxonomy nor a linkbase.
		if (context.tx == null && context.lb==null){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " REFLINK: " + sRole + " is not inside a linkbase or taxonomy");
			bValid=false;
		}
		
		if (bValid){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " REFLINK: " + sRole);
			createReferenceLinkbase(context, sRole, pRef, pConceptList,sElementList);
			}
	}
	
	/**
	 * Creates references in the reference linkbase
	 * @param context
	 */
	private void createReferenceLinkbase(GenerationContext context, String sRole, ExcelSheetPoint pRoleRef, 
			ExcelSheetPoint pConceptList, String sElementList){
		
		// Get the element list
		class ClsElementAndColumn{
			XMLElementDefinition el;
			short col;
		}
		List<ClsElementAndColumn> lElements=new LinkedList<ClsElementAndColumn>();
		// StringTokenizer skips empty tokens and each token is trimmed, so "a,,b" and "a, b" yield
		// two elements.
		StringTokenizer st = new StringTokenizer(sElementList, ",");
		// Columns count from 1 relative to the role cell. For "a,b", a is read at role column + 1
		// and b at role column + 2.
		short iCol=1;
		while (st.hasMoreTokens()) {
			String str=st.nextToken().trim();
			XMLElementDefinition el = getConceptDefinition(str, context);
			if (el== null){
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR,  context.instructionPoint.toString() + " "+instruction+": Structure of reference linkbase is not correct. Element "+ str +" is not defined in the DTS");
				// One unknown element aborts the whole instruction before any link or resource is
				// created.
				return;
				}
			else{
				ClsElementAndColumn myElementAndColumn=new ClsElementAndColumn();
				myElementAndColumn.el=el;
				myElementAndColumn.col=iCol;			
				lElements.add(myElementAndColumn);
				iCol++;
			}
		}

		// The extended link is requested only after every element in the list is validated.
		ReferenceLinkbase rl=createReferenceLinkbase(context, sRole);
		if (rl==null)
			return;
		
		XBRLResource pRes=null;		
		XMLFragment concept;
		XBRLRoleType roleRef=null;
		ExcelSheetPoint pCellContents=null;
		
		// The arcrole is looked up once and used for every row.
		XBRLArcroleType ptArcRole = context.dts.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/concept-reference");
		
		// The loop is bounded by the sheet's last row. An empty concept cell (null) ends
		// processing early. An unreadable concept cell skips only that row.
		while (pConceptList.getRow()<=pConceptList.getSheet().getSheet().getLastRowNum()){
			pCellContents=null;
			try{
				concept=context.tb.getConceptAtPoint(context.dts, pConceptList);
				if (concept==null)
					return;
			}
			catch (SheetPointAccessException e){
				concept=null;
			}
			
			if (concept!=null){
				String temp=null;
				// Get the role for the reference from the role cell of this row
				try{
					temp=pRoleRef.getContentAsString().trim();
				}
				catch (SheetPointAccessException e){
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)){
						context.tb.getLogger().log(Level.WARN, "Role in cell " + pConceptList.toString() + " cannot be obtained " + e.getLocalizedMessage());
					}
				}
				
				// Get the role type
				try{
						// A role not found in the DTS leaves the resource with no role type. The
						// row itself is still processed.
						roleRef = context.dts.getRoleType(temp).get(0);
				}
				catch (IndexOutOfBoundsException e){
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)){
						context.tb.getLogger().log(Level.WARN, "Role '" + temp +"' in cell "+ pConceptList.toString()+" not found in the DTS "+e.getLocalizedMessage());
					}
					roleRef=null;
				}
				
				pRes=new XBRLResource(rl, ReferenceLinkbase.lbResource, false);
				boolean bEmpty=true;
				try{
					pRes.setRoleType(roleRef);
					for (ClsElementAndColumn myElementAndColumn: lElements){
						// Each part is read on the same row as the role cell, offset by its list
						// column.
						pCellContents=new ExcelSheetPoint(pRoleRef.getSheetName(), pRoleRef.getSheet().getSheet(), pRoleRef.getRow(), (short)(pRoleRef.getCol()+myElementAndColumn.col));
						AtomicValue contentsValue=null;
						try{
							XBRLXSDTypeDefinition ptRefType=myElementAndColumn.el.getType();
							if (ptRefType==null){
								if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
									context.tb.getLogger().log(Level.WARN, "Data type for element "+myElementAndColumn.el.getName() + " cannot be obtained. Assuming string is valid value for:" + pCellContents.getContentAsString());
								contentsValue=new StringValue(pCellContents.getContentAsString().trim());
							}
							else if (ptRefType.getName().equals(new QName("http://www.w3.org/2001/XMLSchema","date"))){
								Date dt=pCellContents.getCell().getDateCellValue();
								if (dt!=null){
									SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
									String dateString=sdf.format(dt);
									try{
										contentsValue=new DateValue(dateString);
									}
									catch (ValidationException e){
										if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
											context.tb.getLogger().log(Level.ERROR, "invalid date on cell" + pCellContents.toString());
										contentsValue=null;
									}
								}
							}
							else
								contentsValue=new StringValue(pCellContents.getContentAsString().trim());
						}
						catch (SheetPointAccessException spae){
						}
						
						// Empty values are not written. A row where every part is empty creates no
						// resource and no relationship.
						if (contentsValue!=null && contentsValue.getStringValue().length()>0){
							XMLFragment pFragment=new XMLFragment(context.dts);
							pFragment.setNodeName(myElementAndColumn.el.getQName());
							pFragment.setValue(contentsValue);
							pRes.addChild(pFragment);
							bEmpty=false;
						}
					}
				}
				finally{
					if (!bEmpty){
						// Reuse an equivalent resource already in the DTS
						XBRLResource ptReplacement= context.dts.getSimilarResource(pRes,rl);
						if (ptReplacement!=null)
							pRes=ptReplacement;
						else
							pRes.setRawParentXBRL(rl);
					
						try{
							// A validation failure is logged, and processing continues with the
							// next row.
							XBRLRelationship.make(rl,ReferenceLinkbase.standard_arc,concept,pRes,ptArcRole, null, true);
						}
						catch(XBRLValidationException ex){
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
								context.tb.getLogger().log(Level.ERROR, "Concept-Reference relationship error: " + ex.getMessage()+ " cell is:"+pRoleRef.toString());
						}
					}
				}
			}
			// Both points advance together, skipped rows included, so role cells and concept cells
			// stay on the same row.
			pRoleRef.setRow(pRoleRef.getRow()+1);
			pConceptList.setRow(pConceptList.getRow()+1);
		}
	}
	
	/**
	 * Gets the element definition in the DTS for a concept name
	 * @param concept name of the element
	 * @param context generation context
	 * @return the element definition, or null if it is not in the DTS
	 */
	private XMLElementDefinition getConceptDefinition(String concept, GenerationContext context){
		XMLElementDefinition ptReturn=null;
		QName fqClose = context.tb.getQName(concept, context,null, null);
		ptReturn = context.dts.getConcept(fqClose);
		
		return ptReturn;
	}
}
