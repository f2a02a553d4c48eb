package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLValidationReport;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLInconsistency;
import com.ihr.xbrl.om.errors.XBRLInitializationException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * The class to load a DTS into a new DTS Container from one or more starting points and validate it.
 * The validation runs in a separate thread and the results are written to the log.
 * <BR><BR>
 * Instruction format: 
 *     validate 
 *     [ 
 *        Parameter 1 : If used it is a sheet point pointing to a table with the properties used to create the 
 *                      DTS Container. Each row holds a key and a value; the table ends with a row whose key is "end".
 *                      The base URI property defaults to the folder of the Excel file.
 *        Parameter 2 : If used, this is a coma separated list of sheet points. Each of them holds the URI of a 
 *                      starting point.
 *        Parameter 3 : If used, this is a single starting point URI.
 *                      Only one of parameter 2 and parameter 3 can be used.
 *     ]
 *     (endinstruction)
 */
public class Validate extends InstructionAbstract implements InstructionPhase3 {

	
	/**
	 * The real phase 3 execution.
	 */
	@Override
	public void executePh3(GenerationContext gc) {
		
		ExcelSheetPoint catPoint = gc.instructionPoint.clone();
		Properties prop = new Properties();
		URI url[] = null;
		URI url2 = null;
		boolean exists = true;
			
		// Reading continues after these errors so later parameter problems are still logged.
		// Validation does not run.
		if (gc.lb!=null || gc.exlb!=null) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint.toString()+" "+instruction+": This instruction cannot be used inside a BOL - EOL block. VALIDATE is a top level instruction. The error is near cell "+catPoint.toString()); exists=false; }
		if (gc.tx!=null) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, gc.instructionPoint.toString()+" "+instruction+": This instruction cannot be used inside a BOT - EOT block. VALIDATE is a top level instruction. The error is near cell "+catPoint.toString()); exists=false; }
		
		catPoint.right(); // P1

		try {
			// error here just ignored
			// First default is the baseURI
			String uriIfAny = gc.excelURI.toString();
			// Drops the last path segment to get the folder. For example, "file:/d/book.xlsx"
			// becomes "file:/d". With no slash, or with one only at index 0, the whole string is
			// kept.
			int lastSlash = uriIfAny.lastIndexOf("/");
			if (lastSlash > 0) uriIfAny = uriIfAny.substring(0, lastSlash);
			
			// The base is set before the table is read, so an xbrl-base key in the table overrides
			// it.
			prop.setProperty("http://www.reportingstandard.com/properties/xbrl-base", uriIfAny); // The base is the excel URI as first try
			// Parameter 1 holds a sheet point text. If it cannot be read, only the base property
			// is kept.
			ExcelSheetPoint propTable = new ExcelSheetPoint(catPoint.getContentAsString(), gc.wb);
			readPropertiesTable(gc, propTable, prop);
		}
		catch (SheetPointException e) { } // The property table is optional
		
		catPoint.right(); // P2
		
		try {
			// A list with the entry points
			String contentAsString = catPoint.getContentAsString();
			StringTokenizer stLocations = new StringTokenizer(contentAsString, ",");
			Vector<URI> vL = new Vector<URI>();
			while (stLocations.hasMoreTokens()) {
				
				String tok = stLocations.nextToken();
				String sUrl = null;
				
				try {
					// Each comma-separated token is a sheet point whose cell holds a starting
					// point URI. A bad token is logged and skipped, and the rest are kept.
					ExcelSheetPoint spPath = new ExcelSheetPoint(tok, gc.wb);
					sUrl = spPath.getContentAsString();
					vL.add(new URI(sUrl));
				} 
				catch (SheetPointException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) gc.tb.getLogger().log(Level.WARN, gc.instructionPoint.toString() + " " + instruction + ": Sheet Point error at " + catPoint.toString() +". The sheet point text "+tok+" is wrong. "+e.getMessage()); }
				catch (URISyntaxException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) gc.tb.getLogger().log(Level.WARN, gc.instructionPoint.toString() + " " + instruction + ": URI at "+tok+" is '"+sUrl+"' The URI syntax is wrong. "+e.getMessage()); }
				
			}
			// url stays null when no token gave a URI, so parameter 2 then counts as unused.
			if (vL.size()>0) {
				url = new URI[vL.size()];
				url = vL.toArray(url);
			}
		}
		catch (SheetPointException e) { } // Just ignore the error
				
		catPoint.right(); // P3
		
		try {
			// A single entry point
			String pToken = catPoint.getContentAsString();
			// A blank parameter 3 counts as unused.
			if (!pToken.trim().isEmpty()) url2 = new URI(pToken.trim());
		}
		catch (SheetPointException e) { }
		catch (URISyntaxException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) gc.tb.getLogger().log(Level.WARN, gc.instructionPoint.toString() + " " + instruction + ": URI at " + catPoint.toString() +" is wrong. "+e.getMessage()); }
		
		// Exactly one of parameter 2 and parameter 3 must give a starting point.
		if (url2==null && url==null) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) gc.tb.getLogger().log(Level.WARN, gc.instructionPoint.toString() + " "+instruction+": There is nothing in parameter 2 and parameter 3 of this validate instruction. No validation will be performed");
			exists = false;
		}
				
		if (url2!=null && url!=null) {
			if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) gc.tb.getLogger().log(Level.WARN, gc.instructionPoint.toString() + " "+instruction+": there are values on parameter 2 and parameter 3. Only one parameter can be used, using both parameters is not legal.");
			exists = false;
		}
		
		if (exists) {
		    if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.TRACE)) gc.tb.getLogger().log(Level.TRACE, gc.instructionPoint.toString() + " "+instruction+": "+(url2!=null?url2:(url!=null?url:"(null)")));	
			validate(gc, prop, url2, url);
		}
		
		
	}
	
	
	/*
	 * Runs the validation in a separate thread and waits for it to finish.
	 */
	private void validate(final GenerationContext gc, final Properties prop, final URI url2, final URI[] url) {
		
		// The validation runs on its own thread, but join() blocks this instruction until it ends.
		// If the wait is interrupted, this method returns while the validation thread keeps
		// running.
		ClsValidationInThread cvew = new ClsValidationInThread(gc, prop, url2, url); 
		Thread tValidate = new Thread(cvew, "validationTh");
		tValidate.start();
		
		try { tValidate.join(); } catch (InterruptedException e) {} 

	}
	
	
	private void readPropertiesTable(GenerationContext gc, ExcelSheetPoint catPoint, Properties prop) {
		for (;;) {
			
			String prop_key = null;
			String property_value = null;
			
			// The table ends at a key of "end" (any case) or at the first unreadable key cell.
			try {prop_key = catPoint.getContentAsString(); if ("end".equalsIgnoreCase(prop_key)) break;} 
			catch (SheetPointException e1) { break; }

			catPoint.right();
			
			try {
				property_value = catPoint.getContentAsString();
				prop.setProperty(prop_key, property_value); 
			}
			catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, "Cannot read property value at "+catPoint.toString()); 
			}
			
			// Goes back to the key column one row down. Each row holds a key, then its value.
			catPoint.down().left();
		}	
	}

	
	
	
	/**
	 * A Validation class process running in a separate thread for the validation of the DTS.
	 */
	class ClsValidationInThread implements Runnable 
	{
		/** the properties to create the DTS container with */
		Properties prop = null;
		/** The URL for the local document or starting point */
		URI url = null;
		/** The The URL array for several documents or starting points */
		URI[] urls = null;
		/** The generation context */
		GenerationContext gc = null;
		
		/*
		 * Just the constructor with the input parameters
		 */
		public ClsValidationInThread(GenerationContext gc, Properties prop, URI url, URI[] urls) {
			
			this.prop = prop;
			this.url = url;
			this.urls = urls;
			this.gc = gc;
			
		}
		
		/*
		 * This is the heart of this thread
		 */
		public void run()
		{
			
			DTSContainer xcont = null;
			
			try {
				// A new container is built from the properties each time, separate from gc.dts.
				xcont = DTSContainer.newEmptyContainer(prop);
			} catch (LicenseVerificationException e) {
					if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, "Cannot create a DTS due to license verification problems. Check your license supports all processors enumerated in the PROCESSORS_SEQUENCE property.");
					return;					
			}
			
			try { 
				
				// The caller passes only one of url and urls as non-null, so only one load call
				// runs.
				if (url!=null) xcont.load(url); 
				if (urls!=null) xcont.load(urls);
				
				XBRLValidationReport report = xcont.validate();
								
				// Exceptions are logged at ERROR and inconsistencies at WARN. Both lists can
				// appear in one run.
				if (report.getExceptionsCount()!=0 || report.getInconsistenciesCount()!=0) {
					
					if (report.getExceptionsCount()>0 && LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) { 
						
						StringBuilder sb = new StringBuilder();
						URI[] rootURIs = xcont.getRootURIs();
						for (URI uri: rootURIs) {
							if (sb.length()>0) sb.append(", ");
							sb.append(uri.toString());
						}
						
						// The plural "s" is added unless there is exactly one root URI.
						gc.tb.getLogger().log(Level.ERROR, "Validation of DTS from starting point"+(rootURIs.length==1?"":"s")+" ["+sb.toString()+"] generated the following errors.");
						
						for (Iterator<Throwable> iExceptions = report.getExceptions(); iExceptions.hasNext();) gc.tb.getLogger().log(Level.ERROR, XBRLValidationException.documentException(iExceptions.next()));
						
					}
					
					if (report.getInconsistenciesCount()>0 && LogUtils.isEnabledFor(gc.tb.getLogger(), Level.WARN)) {
						
						StringBuilder sb = new StringBuilder();
						URI[] rootURIs = xcont.getRootURIs();
						for (URI uri: rootURIs) {
							if (sb.length()>0) sb.append(", ");
							sb.append(uri.toString());
						}
						
						gc.tb.getLogger().log(Level.WARN, "Validation of DTS from starting point"+(rootURIs.length==1?"":"s")+" ["+sb.toString()+"] generated the following errors.");
						
						for (Iterator<XBRLInconsistency> iInc = report.getInconsistencies(); iInc.hasNext();) gc.tb.getLogger().log(Level.WARN, (((XBRLInconsistency)iInc.next())).getMessage());
						
					}
					
				}
				else if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.TRACE)) {
					
					StringBuilder sb = new StringBuilder();
					URI[] rootURIs = xcont.getRootURIs();
					for (URI uri: rootURIs) {
						if (sb.length()>0) sb.append(", ");
						sb.append(uri.toString());
					}
					
					gc.tb.getLogger().log(Level.TRACE, "Validation of DTS from starting point"+(rootURIs.length==1?"":"s")+" ["+sb.toString()+"] is OK.");
					
				}
				
			} 
			catch (DTSDiscoveryException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, "DTS Validation Error, DTS discovery exception: "+XBRLValidationException.documentException(e)); }
			catch (LicenseVerificationException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, "DTS Validation Error, License verification exception: "+XBRLValidationException.documentException(e)); }
			catch (XBRLInitializationException e) { if (LogUtils.isEnabledFor(gc.tb.getLogger(), Level.ERROR)) gc.tb.getLogger().log(Level.ERROR, "DTS Validation Error, XBRL initialization exception: "+XBRLValidationException.documentException(e)); }

		}
	}


}
