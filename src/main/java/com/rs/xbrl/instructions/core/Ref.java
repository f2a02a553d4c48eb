/*
 * Ref handles an instruction that attaches an external linkbase to the taxonomy being built, in
 * two phases that both read the href three cells right of the instruction point. Phase 2 resolves
 * the href against the workbook URI and queues it in context.toLoad if it can be reached, either
 * through the DTS URI resolver or through a direct connection. Phase 3 reads the same cell again,
 * needs a current taxonomy in context.tx, and then finds the linkbase in the DTS or loads it
 * before adding it to that taxonomy.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLDocumentURI;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.exLinks.XBRLLinkbase;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.URITools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase2;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.Level;

public class Ref extends InstructionAbstract implements InstructionPhase2, InstructionPhase3{
	/**
	 * Loads a linkbase into the DTS and attaches it to the taxonomy.
	 * Parameters: 
	 * 
	 * <table border="1">
	 * <tr><td> Position </td><td> Function </td></tr>
	 * <tr><td> D+3</td><td> URI of the linkbase, relative to the URI of the Excel sheet that generates the taxonomy. </td></tr>
	 * 
	 * </table>
	 */

	public void executePh2(GenerationContext context) {
		ExcelSheetPoint pP=null;
		try {
			// Cloning keeps context.instructionPoint unmoved for later steps, and right(3) reaches
			// the D+3 parameter cell.
			pP=context.instructionPoint.clone().right(3);
			String strHref=(pP.getContentAsString().trim());
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, "Loading linkbase: " +strHref);
			// A relative href such as lb.xml against a workbook at dir/book.xlsx resolves to
			// dir/lb.xml; a malformed href throws IllegalArgumentException, which is caught below.
			URI uri=context.excelURI.resolve(strHref);
			try{
				Source is = context.dts.getDTSURIResolver().resolve(uri.toString(),context.excelURI.toString());
				// SAX and stream sources both mean the resolver could supply the content, so
				// either one queues the URI without a network check.
				if (is instanceof SAXSource)
					context.toLoad.add(uri);
				else if (is instanceof StreamSource)
					context.toLoad.add(uri);
				else
					try {
						// When the resolver returns neither kind of source, the URI is queued only
						// if a connection, after following redirects, connects within 4000 ms.
						URLConnection connection = URITools.getURLAfterRedirects(uri.toURL()).openConnection();
						URITools.configureURLConnection(connection);
						connection.setConnectTimeout(4000);
						connection.setDoInput(true);
						connection.setDoOutput(false);
						connection.connect();
						context.toLoad.add(uri);
					}
					catch (IOException ex) {
						// An unreachable URI is dropped without a log entry, and bAllImpOk stays
						// unchanged.
						;
					}
			}
			catch (TransformerException ex) {/* Nothing to do ; */}
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, "REF: Cannot read parameter at:"+pP.toString());
			// Only an unreadable parameter cell marks the imports as failed; an invalid URI is
			// just traced.
			context.bAllImpOk=false;
		} catch (IllegalArgumentException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, "REF: invalid URI at:"+pP.toString() + " " +e.getMessage());
		}
	}
	
	public void executePh3(GenerationContext context) {
		boolean bValid=true;
		ExcelSheetPoint pP=null;
		URI uri=null;
		try {
			pP=context.instructionPoint.clone().right(3);
			// The URI is kept relative here, and createReference resolves it against the workbook
			// URI.
			uri=new URI(pP.getContentAsString().trim());
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString()+" REF: Cannot read parameter at:"+pP.toString());
			bValid=false;
		} catch (URISyntaxException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString()+" REF: invalid URI at:"+pP.toString() + " " +e.getMessage());
			bValid=false;
		}
		
		// This check runs even after a read failure, so uri may be null in the message.
		if (context.tx == null){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " Linkbase cannot be referenced, There is no taxonomy to attach it with: "+uri);
			bValid=false;
		}
		
		if (bValid){
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " REF: "+uri);
			createReference(context.dts,context.tx,uri,context);
		}
	}
	
	/**
	 * The linkbase is looked up by its resolved URI first, so an href already in the DTS is not
	 * loaded again.
	 */
	private void createReference(DTSContainer container, XBRLTaxonomy taxonomy, URI location, GenerationContext context){
		XBRLLinkbase result=null;
		
		// First check in the DTS. If it does not exist, load it.
		result=container.getLinkbaseByURI(context.excelURI.resolve(location));
		
		if (result==null)
			try {
				// Passing the taxonomy ties the new document to it; a loaded document that is not
				// a linkbase is logged and left unattached.
				XMLDocumentURI doc=XBRLDocument.createDocument(container,XBRLDocument.resolveURI(context.excelURI,location),null, true, taxonomy);
				if (doc instanceof XBRLLinkbase){
					result=(XBRLLinkbase)doc;
				}
				else
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb.getLogger().log(Level.ERROR, "Loaded document with URI " + location + " is not a linkbase");
			} catch (DTSDiscoveryException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "DTSDiscoveryException " + e.getLocalizedMessage() + " while loading: "+location);
				result=null;				
			}
			catch (LicenseVerificationException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "LicenseVerificationException " + e.getLocalizedMessage() + " while loading: "+location);
				result=null;
			}
		
		// After any load failure or type mismatch, result is null and the taxonomy is left
		// unchanged.
		if (result!=null)
			taxonomy.addLinkbase(result);
	}
}
