package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLDuplicateException;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.namespace.QName;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

/** This instruction can be used within the BOGENLINK - EOGENLINK instruction.
 *   		It adds a label to the currently selected generic linkbase.
        		This instruction requires at least three parameters. In most cases parameters are left empty for non required properties. 

 *      PARAM 1		Label ID
 *      PARAM 2		Language
 *      PARAM 3		Link to the cell with the contents of the label
 *      PARAM 4 (optional)	Label ID, used only when PARAM 1 is empty
 *      PARAM 5 (optional)	Role URI
        
The content of the label can be a formula or a value. Formulas starts like usual with the '=' sign. 
The schema generic-label.xsd is loaded dynamically; if that is not possible an error is reported 
asking for an IMPORT instruction.

The role URI is optional.

 */


public class GenLabel extends InstructionAbstract implements InstructionPhase3 {

	@Override
	public void executePh3(GenerationContext context) {
		ExcelSheetPoint point = null;
		boolean ok = true;
		String lang = null;
		ExcelSheetPoint cp = null;
		String id = null;
		String uri = null;

		/* Gets the role URI parameter */
		try {
			// Parameter 5 is the optional role URI. Only a malformed URI is logged. Any other read
			// failure also leaves uri null without a message.
			point = context.instructionPoint.clone().right(5);
			uri = TaxonomyBuilderUtils.getURIatPoint(point, context.wb).toString();
		} catch (SheetPointException e) {
			if (e.getCause() instanceof URISyntaxException) {
				if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.WARN))
					context.tb.getLogger().log(Level.WARN, context.instructionPoint.toString() + " GENLABEL: Reading cell content at " + e.getSheetPoint() + " URI value cannot be obtained " + e.getCause().getMessage());
				uri = null;
			}
		}
		
		/*
		 * Gets the ID parameter at position 1
		 -> If this parameter is not found, a warning is issued. 
		 */ 
		boolean setNull = false;
		// A read failure here is not fatal. It only marks the id as missing so that parameter 4 is
		// tried below.
		try {
			point = context.instructionPoint.clone().right(1);
			id = point.getContentAsString();
		} catch (SheetPointException e) {
			setNull = true;
		}
		
		if(setNull | id == null || id.isEmpty()) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.WARN)) 
				context.tb.getLogger().log(Level.WARN, context.instructionPoint.toString() + " GENLABEL: missing value for the id value at cell " + point + " There might be a value on cell" + point.right(3) + " but it is recommended to use parameter 1 instead.");
			id = null;
		}
		
		/*
		 * Gets ID parameter from position 4 if ID at position 1 has not been found 
		 * 
		 * Gets language and content parameters
		 */
		try {
			// Language and content address are required, and a failure on either fails the
			// instruction. Parameter 3 holds the address of the cell with the label text, not the
			// text itself.
			point = context.instructionPoint.clone().right(2);
			lang = point.getContentAsString().trim();
			
			point = context.instructionPoint.clone().right(3);
			cp =  new ExcelSheetPoint( point.getContentAsString().trim(), context.wb);
					
			// Parameter 4 is read only when parameter 1 gave no id. If both are empty, the id
			// passed on may be null or empty.
			if (id == null || id.isEmpty()) {
				point = context.instructionPoint.clone().right(4);
				id = point.getContentAsString();
			} 
			
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR , context.instructionPoint.toString() + " GENLABEL: Cannot read parameter at:" + point.toString());
			ok = false;
		}

		/* 
		 * Checks if we are in an instruction block (exlb not null). 
		 */
		
		if (!(context.exlb instanceof GenericLinkbase)) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR , context.instructionPoint.toString() + " GENLABEL: at point " + context.instructionPoint.toString() + ", the instruction is NOT inside a BOGENLINK - EOGENLINK instruction block.");
			ok = false;
		}

		if (context.exlb== null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR , context.instructionPoint.toString() + " GENLABEL: at point " +context.instructionPoint.toString() + ", the instruction is NOT inside a BOGENLINK - EOGENLINK instruction block.");
			ok = false;
		}
		
		if (ok) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.TRACE)) context.tb.getLogger().log(Level.TRACE , context.instructionPoint.toString() + 
					" GENLABEL " + id );

			// The returned resource is not used here. Failures inside show up only in the log.
			generateGenericLabel(context, uri, lang, cp, id);
		} 
	}
	
	/**
	 * Creates a generic label in the generic linkbase used in the context.
	 * 
	 * @param context
	 * @param uri Role URI, may be null
	 * @param lang Language of the label
	 * @param cp Excel point for the label. Note the label can contain formulas
	 * @param id ID for the label
	 * @return the new resource, null in case of error
	 */
	public static XBRLResource generateGenericLabel(GenerationContext context, String uri, String lang, ExcelSheetPoint cp, String id) {
		//Sanity check that linkbase is of type G
		if (!(context.exlb instanceof GenericLinkbase)) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Generic labels can be created only on generic linkbases. The generic label with id '" + id + "' is not in a generic linkbase. Instruction is at cell " + context.instructionPoint.toString() + "." );
			return null; 
		}
		
		//Imports the schema if needed to enable use of formulas
		TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/label", "http://www.xbrl.org/2008/generic-label.xsd", context);
		try { 
			XBRLTaxonomy.LateLoadXBRLTaxonomy(context.dts, URI.create("http://www.xbrl.org/2008/generic-label.xsd"), true, context.lb).readInfoset();
		} catch (DTSDiscoveryException e2) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Can't dynamically load the schema http://www.xbrl.org/2008/generic-label.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction." );
		} catch (XBRLValidationException e2) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Can't dynamically load the schema http://www.xbrl.org/2008/generic-label.xsd at this time. Please, add an IMPORT instruction to add a refernce to this schema after current instruction." );
		}
		
		
		//Creates resource
		QName qname = new QName("http://xbrl.org/2008/label", "label", "label");
		XBRLResource res = new XBRLResource(context.exlb, qname, false);
		res.setSimpleType();
		
		try {
			if (uri != null) {
				XBRLRoleType rt = TaxonomyBuilderUtils.getRole(uri, context);
				if (rt != null) res.setRoleType(rt);
			}

			// The text is read from the referenced cell at generation time, not from the
			// instruction row.
			String mtext = cp.getContentAsString();

			res.setValue(new StringValue(mtext));

			//Sets the language
			res.setLang(lang);
		} catch (SheetPointAccessException e1) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Cannot read label text at cell " + cp.toString() + "." );
			// A null res skips setId and the attach step, so the method returns null.
			res = null;
		}

		try {
			if (res != null) {
				// A duplicate or inconsistent-DTS failure from either call makes the method return
				// null instead of the resource.
				res.setId(id);
				
				//Adds the label to the XBRL generic linkbase 
				res.setRawParentXBRL(context.exlb);
			}	
		} catch (XBRLDuplicateException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "A duplicate resource cannot exist in the Generic Linkbase container.");
			res = null;
		} catch (XBRLInconsistentDTSException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger() , Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "The resource cannot be added to the linkbase. " + e.getMessage());
			res = null;
		}

		return res;
	}
}
