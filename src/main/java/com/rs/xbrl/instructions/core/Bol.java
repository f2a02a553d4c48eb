/*
 * Handles a linkbase across three phases that all read the href from the cell three to the right
 * of the instruction. Phase 1 deletes a previously generated file at that href through
 * Bot.recurseDelete. Phase 2 adds the resolved href to context.toCreate when the DTS resolver
 * finds it or a URL connection to it succeeds. Phase 3 opens the linkbase by storing it in
 * context.lb. A blank href there means a linkbase embedded in the open taxonomy (context.tx),
 * while a non-blank href reuses a linkbase already in the DTS or creates, registers and caches a
 * new one.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.URITools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase1;
import com.rs.xbrl.instructions.InstructionPhase2;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.Level;

/**
 * Defines Begin Open Linkbase (BOL).
 * 
 * <p>
 * Opens a linkbase, either external (with an href) or embedded in the
 * current taxonomy (without an href).
 * 
 * <h3>Parameters to the right of the instruction</h3>
 * <ul>
 * <li>Link href to file.xml (if blank the linkbase is embedded in the current taxonomy)</li>
 * <li>Comment recorded in the linkbase</li>
 * <li>XMLbase recorded on the linkbase root</li>
 * </ul>
 * 
 * <h3>What this instruction does</h3>
 * <ul>
 * <li>Opens the linkbase that will follow and record entries.</li>
 * <li>The linkbase is added to the current taxonomy, if any.</li>
 * <li>Reuses a linkbase already in the DTS at this href.</li>
 * </ul>
 * 
 * <h3>Validations</h3>
 * <ul>
 * <li>Linkbases cannot be nested</li>
 * <li>If linkbase is embedded (href is blank) then the containing taxonomy must already be initiated</li>
 * </ul>
 * 
 * @see Bot
 */
public class Bol extends InstructionAbstract implements InstructionPhase1, InstructionPhase2, InstructionPhase3 {

	/**
	 * Deletes the previously generated linkbase file and any parent directories left empty 
	 */
	public void executePh1(GenerationContext context) {
		
		String strLinkFile = null;
		boolean bInitiateOk = true;
		
		ExcelSheetPoint exlPoint = null;
		
		try {
			// The href sits three cells to the right of the instruction, the same cell read in the
			// other two phases.
			exlPoint = context.instructionPoint.clone().right(3);
			strLinkFile = exlPoint.getContentAsString().trim();
		} catch (SheetPointAccessException caught) {
 			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE,
 					Bol.this.instruction+": Cannot read parameter at:"+exlPoint.toString()); 
			bInitiateOk = false;
		}

		if(bInitiateOk){
			//Resolve the relative path to the absolute path
			
			URI uriDocument = context.excelURI.resolve(strLinkFile);
			// The href is resolved against the workbook URI, e.g. lb/pre.xml against
			// file:/out/book.xlsx gives file:/out/lb/pre.xml; the shared helper then removes that
			// file and any parent directories left holding only dot-prefixed entries.
			Path strFilePath = Paths.get(uriDocument);

			// Delete the file and any parent directories left empty
			Bot.recurseDelete(strFilePath, context);
		}	
		
	}	

	/**
	 * Queues the linkbase for creation if its URI can be resolved or opened
	 * 
	 */
	public void executePh2(GenerationContext context) {
		String strFileName = null;
		ExcelSheetPoint exlPoint = null;
 		
		try {
			exlPoint = context.instructionPoint.clone().right(3);
			strFileName = exlPoint.getContentAsString().trim();

			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, 
					"Skipping load of linkbase: "+strFileName);
			URI uriFileName = context.excelURI.resolve(strFileName);
			// A non-null answer from the DTS resolver, with the workbook URI as base, is enough to
			// queue the href.
			if (context.dts.getDTSURIResolver().resolve(uriFileName.toString(), context.excelURI.toString()) != null ){
				//Resolvable so queue for create
				context.toCreate.add(uriFileName);
			} else {
				try {
					// Otherwise the href is queued only if a connection to it, after following
					// redirects, succeeds within the 4000 ms connect timeout; any IOException
					// leaves it unqueued without logging.
					URLConnection conn = URITools.getURLAfterRedirects(uriFileName.toURL()).openConnection();
					URITools.configureURLConnection(conn);						
					conn.setConnectTimeout(4000);// If it doesn't connect within 4 seconds then give up
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.connect();
					context.toCreate.add(uriFileName);//Queue to add to the DTS
				} catch (IOException caught) {
					// Cannot open it for reading then don't add to DTS
				}
			}
		} catch (SheetPointAccessException caught) {
 			// A missing column is the normal blank-href case of an embedded linkbase, so only
 			// other read failures log and clear bAllImpOk.
 			if(!caught.getMessage().contains("cell not found (Column)")){// ignore if the parameter is not provided
 				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE,
 						"BOL: Cannot read parameter at:"+exlPoint.toString()); 
 				context.bAllImpOk = false;
 			}
		} catch (TransformerException caught) {
			// Cannot access the URI Resolver then don't add to DTS
		}
	}	

	

	public void executePh3(GenerationContext context) {
		String strRFFile = null;
		String strComment = null;
		String strXMLBase = null;
		boolean bInitiateOk = true;
		
		// Only one linkbase may be open at a time; a non-null lb stops the instruction with an
		// ERROR.
		if(context.lb != null){
			//Linkbase already open then don't run
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,
					"Linkbase generation cannot be nested at: "+context.instructionPoint.toString());
			bInitiateOk = false;				
		} else {
			ExcelSheetPoint exlPoint = null;
			exlPoint = context.instructionPoint.clone().right(3);
			try {
				// Href, comment and XML base are read from three consecutive cells starting three
				// to the right; each one that cannot be read becomes null rather than stopping the
				// instruction.
				strRFFile = exlPoint.getContentAsString().trim();
			} catch (SheetPointAccessException caught) {
				// An embedded linkbase doesn't need a URI so ignore the exception and set to null
				strRFFile = null;
			}
		
			exlPoint.right();
			try {
				strComment = exlPoint.getContentAsString();
			} catch (SheetPointAccessException caught) {
				// no comment
				strComment = null;
			}
			
			exlPoint.right();
			try {
				strXMLBase = exlPoint.getContentAsString();
			} catch (SheetPointAccessException caught) {
				// no xmlbase
				strXMLBase = null;
			}
			
			// A blank or unreadable href is accepted only when a taxonomy is open, because the
			// embedded linkbase needs tx as its owner; a non-blank href with no taxonomy still
			// proceeds and yields a linkbase with no owner.
			if((strRFFile==null || strRFFile.length()==0) && context.tx == null){
				//if no href then linkbase is embedded
				//if embedded then taxonomy generation should have already been opened
				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,
						"BOL: Cannot generate an embeded linkbase without a taxonomy parent. Or the external linkbase does not contains a URI:"+exlPoint.left().toString());
				bInitiateOk=false;
			}
		}
		
		if(bInitiateOk){
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, 
					context.instructionPoint.toString()+" BOL: "+ (strRFFile==null ? "Embedded" : strRFFile));
			// The result becomes context.lb, which makes a later linkbase-open instruction fail
			// the nesting check above.
			context.lb = generateLinkbase(context.dts, context.tx, strRFFile, strComment, strXMLBase, context);
		}
		
	}
	
	/**
	 * Builds or reuses the linkbase for phase 3 and attaches it to niTXOwner when one is given.
	 */
	private XBRLLinkbase generateLinkbase(DTSContainer niWorkDTS, XBRLTaxonomy niTXOwner, String strLinkFile, String strComment, String strBase, GenerationContext context){
		XBRLLinkbase niLB = null;
		
		// Creates the Linkbase object
		if(strLinkFile != null && strLinkFile.length() > 0){
			URI uriDocument = URI.create(context.excelURI.resolve(strLinkFile).toString());

			// A linkbase already in the DTS at this URI is reused as is, so the comment and XML
			// base are applied only to a newly created one.
			if(niWorkDTS.isDocumentInDTS(uriDocument)){
				// Reuse it from the DTS
				niLB = niWorkDTS.getLinkbaseByURI(uriDocument);
			} else {
				// OK create a new one
				niLB = new XBRLLinkbase(niWorkDTS, true);
				try {
					// A failure to set the URI is only logged, and creation carries on with the
					// same object.
					niLB.setURI(uriDocument);
				} catch (DTSDiscoveryException caught) {
					if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,
							"The file name replaces "+uriDocument.toString()+" an existing file name");
				}	
				
				if(strComment != null && strComment.length()>0){
					Vector<String> niRemarkVec = new Vector<String>();
					niRemarkVec.add(strComment);
					niLB.setComments(niRemarkVec);
				}
				if(strBase != null && strBase.length()>0){
					// The XML base becomes an xml:base attribute, in the standard XML namespace,
					// on the linkbase root.
					niLB.getDocumentRootNode().addAttribute(new QName("http://www.w3.org/XML/1998/namespace","base","xml"), URI.create(strBase));						
				}
								
				niWorkDTS.addDocumentToDTS(niLB);
			}	
			try {
				// The cache put runs for both reused and new linkbases; a failure is logged and
				// the linkbase is still returned.
				niWorkDTS.cachePut(niLB);
			} catch (DTSDiscoveryException caught) {
				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,
						"The file name replaces "+uriDocument.toString()+" an existing file name");
			}	
			
		} else {
			// Embedded linkbase owned by the taxonomy
			niLB = new XBRLLinkbase(niTXOwner);
		}
		// In the embedded branch niTXOwner is never null, because executePh3 refused a blank href
		// without an open taxonomy; external linkbases are also attached to the taxonomy when one
		// is open, otherwise they stand alone.
		if(niTXOwner != null){
			niTXOwner.addLinkbase(niLB);
		}
		return niLB;		
	}


}
