/*
 * Handles LOAD, which names a document to add to the DTS. In phase 2 the URL in the third
 * parameter cell is resolved against the workbook's URI. It is queued in context.toLoad if the DTS
 * resolver supplies it or a test connection to it succeeds. Phase 3 only traces it. Failures are
 * logged, and only an unreadable parameter cell clears context.bAllImpOk.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.URITools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase2;
import com.rs.xbrl.instructions.InstructionPhase3;

import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.Level;

public class Load extends InstructionAbstract implements InstructionPhase2, InstructionPhase3 {

	@Override
	public void executePh2(GenerationContext context) {
		ExcelSheetPoint sp = null;
		try {
			sp = context.instructionPoint.clone().right(3);
			String url = sp.getContentAsString().trim();
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
				context.tb.getLogger().log(Level.TRACE, "LOAD: " + url);
			}

			// Relative URLs are taken relative to the workbook, so "base.xsd" beside
			// file:/x/book.xlsx becomes file:/x/base.xsd. Malformed text makes URI.resolve throw
			// IllegalArgumentException, which the last handler catches.
			URI u = context.excelURI.resolve(url);
			try {
				Source s = context.dts.getDTSURIResolver().resolve(u.toString(), context.excelURI.toString());

				try {
					// A non-null Source means the resolver can map the URI itself, so no
					// connection test is needed.
					if (s != null) {
						context.toLoad.add(u);
					} else {
						// Otherwise reachability is tested by following redirects and connecting
						// with a 4 second timeout, and nothing is read. The queued value is the
						// original u, not the redirected URL.
						URLConnection l = URITools.getURLAfterRedirects(u.toURL()).openConnection();
						URITools.configureURLConnection(l);
						l.setConnectTimeout(4000);
						l.setDoInput(true);
						l.setDoOutput(false);
						l.connect();
						context.toLoad.add(u);
					}
				} catch (IOException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR, "LOAD: Cannot read file at:" + sp.toString());
					}
				}
			} catch (TransformerException e1) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, "LOAD: Cannot resolve file at:" + sp.toString());
				}
			}
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "LOAD: Cannot read parameter at:" + sp.toString());
			}
			// Only this failure marks the imports as not OK; resolution and connection failures
			// are just logged.
			context.bAllImpOk = false;
		} catch (IllegalArgumentException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "LOAD: invalid URI at:" + sp.toString() + " " + e.getMessage());
			}
		}
	}
	@Override
	public void executePh3(GenerationContext context) {
		// Loading was queued in phase 2, so here the parameter is read again only to trace it.
		ExcelSheetPoint sp = null;
		String url = null;
		boolean bOkToContinue = true;
		try {
			sp = context.instructionPoint.clone().right(3);
			url = sp.getContentAsString().trim();
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "LOAD: Cannot read parameter at:" + sp.toString());
			}
			bOkToContinue = false;
		}
		
		if (bOkToContinue) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
				context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " LOAD: Already loaded " + url);
			}
		}		
	}
}
