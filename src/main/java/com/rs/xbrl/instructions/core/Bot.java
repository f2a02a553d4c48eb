/*
 * Handles a taxonomy schema across three phases keyed on the href in the cell three to the right
 * of the instruction. Phase 1 resolves that href against the workbook URI and deletes the old
 * file, plus parent directories left with only dot-prefixed entries. Phase 2 queues the href in
 * context.toCreate when the DTS resolver or a URL connection can reach it. Phase 3 reads
 * namespace, prefix, href, comment and XML base and stores a new taxonomy in context.tx. The
 * static recurseDelete is shared with Bol for the same clean-up of linkbase files.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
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
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.Level;

/**
 * Defines Begin Open Taxonomy (BOT).
 * 
 * <p>Opens taxonomy with embedded parameters</p>
 * 
 * <h3>Parameters to the right of the instruction</h3>
 * <ul>
 * <li>[C] Schema namespace</li>
 * <li>[D] Schema prefix</li>
 * <li>[E] Schema href to file.xsd</li>
 * <li>[F] Recorded comment</li>
 * <li>[G] Recorded XMLBase</li>
 * </ul>
 * 
 * <h3>What this instruction does</h3>
 * <ul>
 * <li>Opens the taxonomy that will follow and record entries</li>
 * <li>Deletes any previously generated file at this href before generation</li>
 * </ul>
 * 
 * <h3>Validations</h3>
 * <ul>
 * <li>Taxonomies cannot be nested</li>
 * </ul>
 * 
 * @see Bol
 */
public class Bot extends InstructionAbstract implements InstructionPhase1, InstructionPhase2, InstructionPhase3 {

	/**
	 * Deletes the previously generated schema file and any parent directories left empty 
	 */
	public void executePh1(GenerationContext context) {
		
		String strSchFile = null;
		boolean bInitiateOk = true;
		
		ExcelSheetPoint exlPoint = null;
		
		try {
			// Three cells to the right holds the schema href, the same cell that phases 2 and 3
			// read.
			exlPoint = context.instructionPoint.clone().right(3);
			strSchFile = exlPoint.getContentAsString().trim();
		} catch (SheetPointAccessException caught) {
		 	if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE,
		 			Bot.this.instruction+": Cannot read parameter at:"+exlPoint.toString()); 
			bInitiateOk = false;
		}

		if(bInitiateOk){
			//Resolve the relative path to the absolute path
			
			URI uriSchema = context.excelURI.resolve(strSchFile);
			// Paths.get takes the resolved absolute URI; for example tax/a.xsd against
			// file:/out/book.xlsx gives file:/out/tax/a.xsd.
			Path strFilePath = Paths.get(uriSchema);

			// Delete the file and any parent directories left empty
			Bot.recurseDelete(strFilePath, context);
		}	
		
	}

	/**
	 * Deletes aStart if present, then climbs upward deleting each directory whose entries all
	 * start with a dot, stopping at the first directory that holds a visible entry.
	 */
	static void recurseDelete(Path aStart, GenerationContext context) {
		Path aParent = aStart.getParent();
		
		try {
			// A missing start path is not an error; the parent is still examined.
			if(Files.exists(aStart, LinkOption.values())){
				aStart.toFile().delete();
				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, 
						"File or directory deleted: "+aStart.getFileName().toString());				
			}
			if(Files.exists(aParent, LinkOption.values())){
				DirectoryStream<Path> ds = Files.newDirectoryStream(aParent);
	
				try {
					Iterator<Path> pathIt = ds.iterator();
					boolean bDeleteParent = true;
					
					// The loop stops at the first entry whose name does not start with a dot, so
					// bDeleteParent stays true only for a directory that was empty or held only
					// dot entries, which the loop deletes as it goes.
					while(bDeleteParent && pathIt.hasNext()) {
						Path niFile = pathIt.next().getFileName();
						if(niFile!= null && niFile.toString().startsWith(".")){
							// Hidden files (starting with a dot) do not keep the parent alive, delete them
							bDeleteParent = true;
							try {
								aParent.resolve(niFile).toFile().delete();
							} catch (Exception caught) {
								if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) context.tb.getLogger().log(Level.WARN, 
										"Could not delete file or directory: "+aParent.resolve(niFile).toString());
							}
						} else {
							// Stop because there is at least one visible file that must be kept
							bDeleteParent = false;
						}
					}
					// Example: after out/tax/a.xsd is deleted and out/tax holds only .keep, .keep
					// is removed and the recursion deletes the now empty out/tax, then checks out
					// in the same way.
					if(bDeleteParent){
						// Go up one level and call the same procedure for the next level up
						Bot.recurseDelete(aParent, context);
					}
		
				} finally {
					// The directory stream is closed even when the loop or the recursion throws.
					if (ds != null) {
						ds.close();
					}
				}
			}
		} catch (IOException caught) {
			// Print warning as we cannot delete the file
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) context.tb.getLogger().log(Level.WARN, 
					"Could not delete file or directory: "+aStart.toString());
		}
	}

	/**
	 * Queues the schema for creation if its URI can be resolved or opened
	 * 
	 */
	public void executePh2(GenerationContext context) {
		String strSchemaFileName = null;
		ExcelSheetPoint exlPoint = null;
 		
		try {
			exlPoint = context.instructionPoint.clone().right(3);
			strSchemaFileName = exlPoint.getContentAsString().trim();

			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, 
					"Skipping load of schema: "+strSchemaFileName);
			URI uriSchemaFileName = context.excelURI.resolve(strSchemaFileName);
			// A resolver hit queues the schema; otherwise a connection attempt decides, after
			// following redirects and with a 4000 ms connect timeout, and an IOException leaves
			// the schema out without logging.
			if (context.dts.getDTSURIResolver().resolve(uriSchemaFileName.toString(), context.excelURI.toString()) != null ){
				//Resolvable so queue for create
				context.toCreate.add(uriSchemaFileName);
			} else {
				try {
					URLConnection conn = URITools.getURLAfterRedirects(uriSchemaFileName.toURL()).openConnection();
					URITools.configureURLConnection(conn);						
					conn.setConnectTimeout(4000);// If it doesn't connect within 4 seconds then give up
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.connect();
					context.toCreate.add(uriSchemaFileName);//Queue to add to the DTS
				} catch (IOException caught) {
					// Cannot open it for reading then don't add to DTS
				}
			}
		} catch (SheetPointAccessException caught) {
		 	// Unlike Bol, any unreadable href cell here clears bAllImpOk, since phase 3 cannot
		 	// build a taxonomy without an href.
		 	if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, 
		 			"BOT: Cannot read parameter at:"+exlPoint.toString()); 
			context.bAllImpOk = false;
		} catch (TransformerException caught) {
			// Cannot access the URI Resolver then don't add to DTS
		}
	}


	public void executePh3(GenerationContext context) {
		String strDTSNS = null;
		String strDTSPref = null;
		String strNSFile = null;
		String strComment = null;
		String strXMLBase = null;
		ExcelSheetPoint exlPoint = null;
		boolean bInitiateOk = true;
		
		// A taxonomy already open blocks a new one; this case is logged at TRACE level, whereas
		// Bol logs nested linkbases at ERROR.
		if(context.tx != null){
			//Taxonomy already open then don't run
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE,
					"Taxonomy generation cannot be nested at: "+context.instructionPoint.toString());
			bInitiateOk = false;				
		} else  {
			try {
				exlPoint = context.instructionPoint.clone().right(1);
				try {
					// The namespace, one cell right, is read as a URI through the workbook and is
					// optional, as is the prefix two cells right.
					strDTSNS = TaxonomyBuilderUtils.getURIatPoint(exlPoint, context.wb).toString();
				} catch (SheetPointAccessException caught) {
					// The namespace is optional so ignore the exception and set to null
					strDTSNS = null;
				}				
				exlPoint.right();
 				try {
 					strDTSPref = exlPoint.getContentAsString().trim();
 				} catch (SheetPointAccessException caught) {
					// The prefix is optional so ignore the exception and set to null
 					strDTSPref = null;
				}				

				exlPoint.right();
				// The href, three cells right, is the one required parameter: its read failure
				// escapes to the outer catch and abandons the taxonomy.
				strNSFile = exlPoint.getContentAsString().trim();
				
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
				
			} catch (SheetPointAccessException caught) {
				// Only the href read reaches this catch, since every other read has its own
				// handler.
				if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, 
						"BOT: Cannot read parameter at:"+exlPoint.toString());
				bInitiateOk = false;				
			}
		}
		
		if(bInitiateOk){
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, 
					context.instructionPoint.toString()+" BOT: "+ (strDTSPref==null ? "(no prefix)" : strDTSPref)+":"+ (strDTSNS==null ? "(no namespace)" : strDTSNS)+" - "+strNSFile);
			// context.tx is what Bol checks for an embedded linkbase owner and what the nesting
			// check above tests.
			context.tx = generateTaxonomy(context.dts, strDTSNS, strDTSPref, strNSFile, strComment, strXMLBase, context);
		}
	}
	
	private XBRLTaxonomy generateTaxonomy(DTSContainer niWorkDTS, String strDTSNS, String strDTSPref, String strNSFile, String strComment, String strBase, GenerationContext context){
		// Creates the Taxonomy object
		XBRLTaxonomy niTaxonomy = new XBRLTaxonomy(niWorkDTS, true);
		// The href is resolved against the workbook URI exactly as in phase 1, so the new
		// document's URI points where the old file was deleted.
		URI uriDocument = context.excelURI.resolve(strNSFile);
		try {
			// A setURI failure is only logged; the taxonomy is still built and added to the DTS.
			niTaxonomy.setURI(uriDocument);
		} catch (DTSDiscoveryException caught) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,
					"The file name replaces "+uriDocument.toString()+" an existing file name");
		}	
		
		// Register target namespace and its prefix
		if(strDTSNS != null && strDTSNS.length()>0){
			// The prefix is bound to the namespace on the root node only when both are non-blank;
			// a prefix without a namespace is dropped.
			niTaxonomy.setTargetNamespace(strDTSNS);
			if(strDTSPref != null && strDTSPref.length()>0){
				niTaxonomy.getDocumentRootNode().addNamespace(strDTSPref, strDTSNS);				
			}				
		}
		if(strComment != null && strComment.length()>0){
			Vector<String> niRemarkVec = new Vector<String>();
			niRemarkVec.add(strComment);
			niTaxonomy.setComments(niRemarkVec);
		}
		if(strBase != null && strBase.length()>0){
			// A non-blank XML base is written as xml:base on the schema root.
			niTaxonomy.getDocumentRootNode().addAttribute(new QName("http://www.w3.org/XML/1998/namespace","base","xml"), URI.create(strBase));						
		}
		
		// The taxonomy is added to the DTS and then put in its cache; a cache failure is logged
		// and the taxonomy is still returned.
		niWorkDTS.addDocumentToDTS(niTaxonomy);
		try {
			niWorkDTS.cachePut(niTaxonomy);
		} catch (DTSDiscoveryException caught) {
			if(LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR,
					"The file name replaces "+uriDocument.toString()+" an existing file name");
		}
		return niTaxonomy;
	}


}
