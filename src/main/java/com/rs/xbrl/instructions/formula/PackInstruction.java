/*
 * Zips a directory for the PACK instruction during phase 3 of generation. executePh3 reads the
 * parameters from cells right of the instruction, doPack resolves the zip and directory paths
 * against the workbook location and opens the stream, and addToZip recursively copies every file
 * into it. When a name or URI start string is given, an xbrlCacheInfo.properties entry is appended
 * after the files. zipFileName and directory are required; name and uriStartString may be absent.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.Level;

/***
 * Instruction PACK(name; uriStartString; zipFileName; directory)
 * 
 * Packs a directory into a zip file.
 * 
 * the parameters
 *  name is the taxonomy name, stored in xbrlCacheInfo.properties
 *  uriStartString is the taxonomy specific start string of the URIs, stored in xbrlCacheInfo.properties
 *  zipFileName is the URL of the zip file to be created including the .zip extension
 *  directory is the root directory (the project root) of the archive to be packed
 *
 */
public class PackInstruction extends InstructionAbstract implements InstructionPhase3 {
	

	public PackInstruction () {
	}

	@Override
	public void executePh3(GenerationContext context) {
		String name = null;
		String uriStartString = null;
		String zipFileName = null;
		String directory = null;
		int ctrl = 1;
		
		// name is one cell right of the instruction; right(2) then skips a cell, so uriStartString
		// is three, zipFileName four and directory five cells right.
		ExcelSheetPoint sp = context.instructionPoint.clone().right();

		try {
			name = sp.getContentAsString();
			if (name != null)
				name = name.trim();
		} catch (SheetPointException e) {
			// An unreadable name is treated as absent and does not stop the instruction; the same
			// holds for uriStartString.
			name = null;
		}

		sp.right(2);

		try {
			uriStartString = sp.getContentAsString();
			if (uriStartString != null)
				uriStartString = uriStartString.trim();
		} catch (SheetPointException e) {
			uriStartString = null;
		}
		
		sp.right();
		
		try {
			zipFileName = sp.getContentAsString().trim();
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Error reading zipFileName parameter at cell " + sp.toString() + ". error is: " + e.getMessage());
			ctrl = 0;
		}

		sp.right();

		// directory is only read if zipFileName was, so a failed zip name logs a single error.
		if (ctrl != 0) {
			try {
				directory = sp.getContentAsString().trim();
			} catch (SheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "Error reading directory parameter at cell " + sp.toString() + ". error is: " + e.getMessage());
				ctrl = 0;
			}
		}

		if (ctrl != 0) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " PACK: file='" + zipFileName
					+ "' name='" + (name == null ? "(null)" : name) + "'"
					+ " uriStartString='" + (uriStartString == null ? "(null)" : uriStartString) + "'"
					+ " directory='" + (directory == null ? "(null)" : directory) + "'.");
			
			doPack (name, uriStartString, zipFileName, directory, context);
		}
	}
	
	private void doPack(String name, String uriStartString, String zipFileName, String directory, GenerationContext context) {
		// Relative names resolve against the workbook URI by the usual URI rules: for a workbook
		// at file:/p/book.xlsx, "out/t.zip" becomes file:/p/out/t.zip.
		URI uri = context.tb.getExcelURI().resolve(zipFileName);
		
		File f = new File (uri);
		try {
			FileOutputStream fos = new FileOutputStream(f);
			ZipOutputStream zos = new ZipOutputStream(fos);
			
			URI dirUri = context.tb.getExcelURI().resolve(directory);
			File dir = new File (dirUri);
			
			// The directory text as written in the cell becomes the entry prefix. For example,
			// directory "tax" containing x/a.xsd gives the entry "tax/x/a.xsd".
			addToZip (dir, zos, directory, context);
			
			// The properties entry is written only when at least one value exists, and only the
			// non-null keys are stored.
			if (name != null || uriStartString != null) {
				ZipEntry ze = new ZipEntry("xbrlCacheInfo.properties");
				zos.putNextEntry(ze);
				
				Properties prop = new Properties ();
				if (name != null)
					prop.put("name", name);
				if (uriStartString != null)
					prop.put("uriStartString", uriStartString);
				prop.store(zos, "Reporting Standard Metadata about the taxonomy in the chache");
				
				zos.closeEntry();
			}
			
			zos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Cannot create zip file '" + zipFileName + "'. error is: " + e.getMessage());
		} catch (IOException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, "Error writing to zip file '" + zipFileName + "'. error is: " + e.getMessage());
		}
	}
	
	/**
	 * Walks dir depth first; each subdirectory extends the prefix by its name and "/", and only
	 * non-directories become entries, so empty subdirectories leave nothing in the archive.
	 */
	private void addToZip(File dir, ZipOutputStream zos, String prefix, GenerationContext context) throws IOException {
		if (!dir.isDirectory())
			throw new IOException ("Error writing to zip file '" + dir.toString() + "' is not a directory.");
		
		String[] sub = dir.list();
		if (sub != null)
			for (String f : sub) {
				String fileName = dir.getPath() + File.separator + f;
				try {
					File fil = new File (fileName);
					if (fil.isDirectory())
						addToZip (fil, zos, (prefix.length() > 0 ? prefix + "/" : "") + f, context);
					else {
						ZipEntry ze = new ZipEntry ((prefix.length() > 0 ? prefix + "/" : "") + f);
						
						zos.putNextEntry(ze);
						
						// Copies in chunks of up to 1,024,000 bytes; read returns -1 at end of
						// file, which ends the loop.
						byte[] buffer = new byte[1024*1000];
						try {
							FileInputStream fis = new FileInputStream(fil);
							int c = -1;
							
							while ((c = fis.read(buffer)) >= 0)
								zos.write(buffer, 0, c);
							
							zos.closeEntry();
							fis.close();
							fis = null;
						} catch (FileNotFoundException e) {
							throw e;
						}
					}
					
					
				} catch (IOException e) {
					throw e;
				}
			}
	}

}
