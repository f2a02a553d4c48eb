/*
 * Adds a same-namespace schema to the taxonomy being built, reading its location from the cell
 * three columns right of the instruction cell, in phase 3 only. The location is resolved against
 * the workbook URI and loaded into context.dts; a result that is not a taxonomy schema, including
 * a failed load, is logged as an error. Inside a taxonomy block an include element referring to
 * the document is made in context.tx, and its DTS is then discovered and loaded into
 * configuration. Inside a linkbase block the instruction is rejected, and outside any block the
 * schema is only loaded.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLDocumentURI;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.taxonomy.XBRLInclude;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.net.URI;
import java.net.URISyntaxException;

import net.sf.saxon.type.SchemaException;

import org.apache.logging.log4j.Level;

public class Include extends InstructionAbstract implements InstructionPhase3
{
	@Override
	public void executePh3(GenerationContext context)
	{
		URI incTarget = null;
		boolean bOk = true;
		ExcelSheetPoint p = null;		
		
		try
		{
			// Cloning keeps context.instructionPoint in place; an unreadable cell or text that is
			// not a valid URI stops the instruction after logging.
			p = context.instructionPoint.clone().right(3);
			incTarget = new URI(p.getContentAsString().trim());
		}
		catch (SheetPointAccessException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "INCLUDE: Cannot read parameter at:" + p.toString());
			bOk = false;
		}
		catch (URISyntaxException e)
		{
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "INCLUDE: invalid URI at:" + p.toString() + " " + e.getMessage());
			bOk = false;
		}
		
		if (bOk)
		{		
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() +  " INCLUDE: " + incTarget);
	
			XMLDocumentURI xmlTaxonomyFile = null;
			try
			{
				// A license or discovery exception leaves xmlTaxonomyFile null, which fails the
				// instanceof test below and is reported as not a taxonomy schema.
				xmlTaxonomyFile = XBRLDocument.createDocument(context.dts, XBRLDocument.resolveURI(context.excelURI,incTarget), null, true, context.tx);
			} 
			catch (LicenseVerificationException e1)
			{
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "INCLUDE: "+incTarget+" throws license verification exceptions while loading " + incTarget + " into the DTS");
			} 
			catch (DTSDiscoveryException e)
			{
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "INCLUDE: "+incTarget+" throws DTSDiscoveryException while loading " + incTarget + " into the DTS");
			}
					
			if (xmlTaxonomyFile instanceof XBRLTaxonomy)
			{
				// context.lb is tested before context.tx, so an include inside a linkbase block is
				// rejected even when a taxonomy block is also open; the document stays loaded in
				// the DTS either way.
				if ((context.lb == null) && (context.tx == null))
				{
					context.tb.getLogger().log(Level.TRACE, "INCLUDE: is out of BOT - EOT block the schema pointed to has been loaded in the DTS but may not be referenced");
				}
				else if (context.lb != null)
				{
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb.getLogger().log(Level.ERROR, "INCLUDE: exist inside a BOL - EOL blobk. This is not legal. In order to add a taxonomy to the xsi:schemaLocation of a linkbase Use IMPORT instead.");
				}
				else if (context.tx != null) // add to taxonomy
				{					
					// Unlike an import, the include element records only the document URI; no
					// namespace is passed.
					XBRLInclude.make(context.tx, xmlTaxonomyFile.getDocumentURI().toString());
					
					try
					{
						xmlTaxonomyFile.discoverDTS(context.tx);
					}
					catch (LicenseVerificationException e1)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR, "INCLUDE: "+incTarget+" throws license verification exceptions while discovering the DTS of " + xmlTaxonomyFile.getDocumentURI());							
					}
					catch (DTSDiscoveryException e)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR, "INCLUDE: "+incTarget+" throws DTSDiscoveryException while loading " + incTarget + " into the DTS");	
					}

					 
					// Runs even when discovery above failed, since those exceptions are only
					// logged.
					try
					{
						context.dts.loadIntoConfiguration((XBRLTaxonomy) xmlTaxonomyFile);
					}
					catch (SchemaException e)
					{
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR, "INCLUDE: "+incTarget+" throws schema exceptions while loading it into the DTS");
					}
				}
			}
			else
			{
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "INCLUDE: " + incTarget + " is not a taxonomy schema");			
			}
		}
	}	

}
