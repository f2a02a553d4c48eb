/*
 * Adds an external schema to the DTS being built, reading its location from the cell three columns
 * right of the instruction cell, in two passes. Phase 2 resolves the location against the workbook
 * URI and queues it in context.toLoad when the DTS resolver can supply it or a URL connection to
 * it succeeds; an unreadable cell clears context.bAllImpOk. Phase 3 loads the document into
 * context.dts and, if it is a taxonomy schema, attaches it to the open block: its namespace and
 * location go into the linkbase schemaLocation when context.lb is set, or an import element is
 * made in context.tx. In both attached cases its DTS is then discovered and loaded into
 * configuration; outside both blocks it is only loaded.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLDocumentURI;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.taxonomy.XBRLImport;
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
import com.rs.xbrl.instructions.TaxonomyBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.type.SchemaException;

import org.apache.logging.log4j.Level;

public class Import extends InstructionAbstract implements InstructionPhase2, InstructionPhase3
{
	@Override
	public void executePh2(GenerationContext context)
	{
		URI impTarget;
		String sImpTarget;
		ExcelSheetPoint p = null;
		
		try
		{
			// Cloning before moving right leaves context.instructionPoint where it is; the
			// parameter is the cell three columns to the right.
			p = context.instructionPoint.clone().right(3);
			sImpTarget = p.getContentAsString().trim();
			
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, "Loading schema: " + sImpTarget);
			// Relative locations resolve against the workbook's URI: a workbook at
			// file:/a/book.xlsx with cell text "x.xsd" gives file:/a/x.xsd, while absolute URIs
			// pass through unchanged.
			impTarget = context.excelURI.resolve(sImpTarget);
			try
			{			
				// The DTS resolver is asked first, with the workbook URI as base; a SAX or stream
				// source means it can supply the document, so the target is queued without
				// touching the network.
				Source src = context.dts.getDTSURIResolver().resolve(impTarget.toString(), context.excelURI.toString());
				if ((src instanceof SAXSource))
				{
					context.toLoad.add(impTarget);				
				}
				else if ((src instanceof StreamSource))
				{
					context.toLoad.add(impTarget);
				}
				else
				{
					// Otherwise the location is probed directly: redirects are followed, the
					// connection gets a 4000 ms connect timeout, and the target is queued only if
					// connect() returns without an IOException.
					URL url;
					try
					{
						url = URITools.getURLAfterRedirects( impTarget.toURL() );
						URLConnection conn = url.openConnection();
						URITools.configureURLConnection(conn);
			
						conn.setConnectTimeout(4000);
			
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.connect();
						context.toLoad.add(impTarget);					
					}
					catch (IOException ioex)
					{
						
					}
				}
			}
			catch (TransformerException ex)
			{					
			}
		}
		catch (SheetPointAccessException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, "IMPORT: Cannot read parameter at:" + p.toString());
			// Reading the cell is the only failure here that clears bAllImpOk; an invalid URI or
			// an unreachable location just leaves the target out of context.toLoad.
			context.bAllImpOk = false;
		}
		catch (IllegalArgumentException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, "IMPORT: invalid URI at:" + p.toString() + " " + e.getMessage());
		}		
	}
	@Override
	public void executePh3(GenerationContext context)
	{
		URI impTarget = null;
		boolean bOk = true;
		ExcelSheetPoint p = null;		
		
		try
		{
			p = context.instructionPoint.clone().right(3);
			// The cell text is parsed as given here; resolution against the workbook URI happens
			// inside the createDocument call below through XBRLDocument.resolveURI.
			impTarget = new URI(p.getContentAsString().trim());
		}
		catch (SheetPointAccessException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "IMPORT: Cannot read parameter at:" + p.toString());
			bOk = false;
		}
		catch (URISyntaxException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "IMPORT: invalid URI at:" + p.toString() + " " + e.getMessage());
			bOk = false;
		}
		
		if (bOk)
		{		
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() +  " IMPORT: " + impTarget);
	
			XMLDocumentURI xmlTaxonomyFile = null;
			try
			{
				// On a license or discovery exception xmlTaxonomyFile stays null, and since null
				// fails instanceof, the flow ends in the "is not a taxonomy schema" error below.
				xmlTaxonomyFile = XBRLDocument.createDocument(context.dts, XBRLDocument.resolveURI(context.excelURI,impTarget), null, true, context.tx);
			} 
			catch (LicenseVerificationException e1)
			{
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "IMPORT: "+impTarget+" throws license verification exceptions while loading " + impTarget + " into the DTS");
			} 
			catch (DTSDiscoveryException e)
			{
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "IMPORT: "+impTarget+" throws DTSDiscoveryException while loading " + impTarget + " into the DTS");
			}
					
			if (xmlTaxonomyFile instanceof XBRLTaxonomy)
			{
				XBRLTaxonomy txFile = (XBRLTaxonomy)xmlTaxonomyFile;
				String ns = txFile.getTargetNamespace();
				
				// The order of tests gives a linkbase block precedence: when both context.lb and
				// context.tx are set, the schemaLocation branch runs and no import element is
				// made.
				if ((context.lb == null) && (context.tx == null))
				{
					context.tb.getLogger().log(Level.TRACE,"IMPORT: is out of BOT - EOT block the schema pointed to has been loaded in the DTS but may not be referenced");
				}
				else if (context.lb != null)
				{
					context.tb.getLogger().log(Level.TRACE,"IMPORT: referenced inside a BOL - EOL block. The schema pointed to will be added in the schemaLocation section of the linkbase");	
					// The linkbase records the schema by its target namespace and its document
					// URI, with the file scheme normalised by URITools.
					TaxonomyBuilder.addToSchemaLocation(ns, URITools.fixFileSchemeURIToString(xmlTaxonomyFile.getDocumentURI()), context);					
					try
					{
						// Discovery failures are logged and processing still goes on to
						// loadIntoConfiguration; in this branch a license failure is a warning,
						// while the taxonomy branch logs it as an error.
						xmlTaxonomyFile.discoverDTS(context.tx);
					}
					catch (LicenseVerificationException e1)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
							context.tb.getLogger().log(Level.WARN, "IMPORT: "+impTarget+" throws license verification exceptions while discovering the DTS of " + xmlTaxonomyFile.getDocumentURI());
					}
					catch (DTSDiscoveryException e)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR, "IMPORT: "+impTarget+" throws DTSDiscoveryException while loading " + impTarget + " into the DTS");
					}
					
					try
					{
						
						context.dts.loadIntoConfiguration((XBRLTaxonomy) xmlTaxonomyFile);
					}
					catch (SchemaException e)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
							context.tb.getLogger().log(Level.WARN, "IMPORT: "+impTarget+" throws schema exceptions while loading it into the DTS");
					}
				}
				else if (context.tx != null) // add to taxonomy
				{					
					// The import element carries the schema's target namespace and its document
					// URI as the schema location.
					XBRLImport.make(context.tx, ns, xmlTaxonomyFile.getDocumentURI().toString());

					try
					{
						xmlTaxonomyFile.discoverDTS(context.tx);
					}
					catch (LicenseVerificationException e1)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR, "IMPORT: "+impTarget+" throws license verification exceptions while discovering the DTS of " + xmlTaxonomyFile.getDocumentURI());							
					}
					catch (DTSDiscoveryException e)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR, "IMPORT: "+impTarget+" throws DTSDiscoveryException while loading " + impTarget + " into the DTS");	
					}

					 
					try
					{
						context.dts.loadIntoConfiguration((XBRLTaxonomy) xmlTaxonomyFile);
					}
					catch (SchemaException e)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR, "IMPORT: "+impTarget+" throws schema exceptions while loading it into the DTS. " + e.getLocalizedMessage());
					}
				}
			}
			else
			{
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "IMPORT: " + impTarget + " is not a taxonomy schema");			
			}			
		}		
	}	

}
