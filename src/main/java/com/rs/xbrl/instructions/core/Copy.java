/*
 * Runs a copy instruction in two phases, reading its parameters from cells to the right of the
 * instruction cell and resolving them against the workbook's URI. The source is in the second cell
 * and the destination in the third. Phase 1 works out the path that phase 2 would write and hands
 * it to Bot.recurseDelete. Phase 2 checks the source, which must be a local file or an http(s)
 * resource, and turns a directory destination into a file path inside it. It then copies the file
 * with Files.copy or streams the HTTP response into the target. Every failure is logged at ERROR
 * level and ends the instruction without throwing.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.URITools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase1;
import com.rs.xbrl.instructions.InstructionPhase2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.Level;

public class Copy extends InstructionAbstract implements InstructionPhase1, InstructionPhase2{
	@Override
	public void executePh1(GenerationContext context) {
		ExcelSheetPoint p = null;
		Path path;
		try {
			// Cloning keeps context.instructionPoint where it is, since moving right would
			// otherwise shift the shared point.
			p = context.instructionPoint.clone().right(3);
			String name = p.getContentAsString().trim();
			path = Paths.get(context.excelURI.resolve(name));
			// This matches how executePh2 names its target: if the destination is "out" and is a
			// directory, and the source is "data/a.xsd", the path becomes out/a.xsd.
			if (Files.isDirectory(path, LinkOption.values())) {
				p = context.instructionPoint.clone().right(2);
				name = p.getContentAsString().trim();
				String s1 = context.excelURI.resolve(name).getPath();
				// Only the text after the last '/' of the resolved source path is used, so any
				// source directories are dropped.
				path = path.resolve(s1.substring(s1.lastIndexOf('/') + 1));
			}
			Bot.recurseDelete(path, context);
		} catch (SheetPointAccessException e) {
			// p is assigned before each read, so the message names the cell that could not be
			// read.
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, instruction + ": Cannot read parameter at:" + p.toString());
		}
	}

	@Override
	public void executePh2(GenerationContext context) {
		URI s = null,d = null;
		ExcelSheetPoint p = null;
		Path sPath,tPath;
		int numOfAttr = 0;
		int count = 0;
		boolean isLocalFile, isHTTPFile ;
		try {
			p = context.instructionPoint.clone().right(2);
			String name = p.getContentAsString().trim();
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) 
				context.tb.getLogger().log(Level.TRACE, "Copy source file: " + name);
			s = context.excelURI.resolve(name);
			// A URI with no scheme counts as local. A "file" scheme is local, while "http" and
			// "https" both match startsWith("http"); any other scheme, such as ftp, matches
			// neither and is rejected below.
			isLocalFile = s.getScheme() == null ? true : s.getScheme().equals("file"); 
			isHTTPFile = s.getScheme() == null ? false : s.getScheme().startsWith("http");
			if (isLocalFile) {
				File source = new File(s);
				// Directories are refused as a source; only an existing regular file can be copied
				// locally.
				if (!source.exists() || !source.isFile()) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
						context.tb.getLogger().log(Level.ERROR, "Source file does not exists or is not a file");
					return;
				}
			}
			if (!isLocalFile && !isHTTPFile) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, "Can't identify source file is local file or http remote file: " + s);
				return;
			}

		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, instruction + ": Cannot read parameter at:" + p.toString());
			return;
		}
		try {
			// Moves from the source cell, the second to the right, to the destination in the
			// third.
			p.right();
			String name = p.getContentAsString().trim();
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) 
				context.tb.getLogger().log(Level.TRACE, "destination: " + name);
			d = context.excelURI.resolve(name);
			File target = new File(d);
			// A trailing '/' or platform separator marks the destination as a directory, which is
			// created together with any missing parents.
			if (name.endsWith(File.separator) || name.endsWith("/")) // needs to create the directory
				target.mkdirs();
			if (target.isDirectory()) {
				// Without a trailing '/', resolving replaces the last segment: file:/out/dir
				// resolved with "a.xsd" gives file:/out/a.xsd, while file:/out/dir/ gives
				// file:/out/dir/a.xsd.
				if (!name.endsWith(File.separator) && !name.endsWith("/")) {
					try {
						d = new URI(d.toString() + '/');
					} catch (URISyntaxException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
							context.tb.getLogger().log(Level.ERROR, instruction + ": Cannot process target directory: " + d.toString() 
							    + File.separator + " Error is: " + e.getMessage());
						return;
					}
				}
				// The raw path keeps percent-escapes intact, so the file name resolves against d
				// as an already encoded URI segment.
				if (isLocalFile) d = d.resolve(s.getRawPath().substring(s.getRawPath().lastIndexOf('/') + 1));
				else if (isHTTPFile) {
					String s1 = s.getRawPath();
					d = d.resolve(s1.substring(s1.lastIndexOf('/') + 1));
				}
			} else { // create the parent directories if needed
				// A destination that is not a directory is treated as a file path, and only its
				// parent directories are created.
				target.getParentFile().mkdirs();
			}
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, instruction + ": Cannot read parameter at:" + p.toString());
			return;
		}
		if (isLocalFile) {
			sPath = Paths.get(s);
			tPath = Paths.get(d);
			// REPLACE_EXISTING stops Files.copy from failing when the target already exists, and
			// COPY_ATTRIBUTES carries file attributes such as the last-modified time onto the
			// copy.
			CopyOption[] options = new CopyOption[] { StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES }; // otherwise throws exception
			try {
				Files.copy(sPath, tPath, options);
			} catch (IOException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, instruction + ": Cannot copy due to " + e.getMessage());
			}
		} else if (isHTTPFile) {
			try {
				URL url = s.toURL();
				// Redirects are resolved before the connection is opened, and the connect and read
				// timeouts are each 25 seconds.
				url = URITools.getURLAfterRedirects(url);
				URLConnection con = url.openConnection(); 
				URITools.configureURLConnection(con); 
				con.setDoInput(true);
				con.setReadTimeout(25000);
				con.setConnectTimeout(25000);
				// Try-with-resources closes both streams even when a read or write fails, and the
				// body is copied in 4096-byte chunks until read returns -1.
				try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(Paths.get(d).toFile())) {
					byte[] buf = new byte[4096];
			        int bytesRead;
			        while ((bytesRead = in.read(buf, 0, buf.length)) > 0) {
			            out.write(buf, 0, bytesRead);
			        }
				}
			} catch (MalformedURLException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, instruction + ": Cannot copy due to " + e.getMessage());
			} catch (IOException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, instruction + ": Cannot copy due to " + e.getMessage());
			}
		}

	}
}
