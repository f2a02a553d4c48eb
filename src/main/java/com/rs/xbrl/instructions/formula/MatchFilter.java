/*
 * Builds one match filter resource from an instruction row and adds it to the linkbase. The row is
 * read left to right: a filter type keyword two cells right of the instruction, a variable
 * reference three cells right, and, for the dimension type only, a dimension reference four cells
 * right. The keyword is looked up in a static table that pairs each accepted keyword with the
 * resource element name to create. The ctrl flag chains the steps: once a read or lookup fails, an
 * error is logged and every later step, output included, is skipped, so a bad row produces
 * nothing.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLMatchConceptFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchDimensionFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchEntityIdentifierFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchLocationFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchNonXDTScenarioFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchNonXDTSegmentFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchPeriodFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchScenarioFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchSegmentFilter;
import com.ihr.xbrl.om.formula.filters.XBRLMatchUnitFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.InvalidSheetPointException;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import java.util.Vector;

import javax.xml.namespace.QName;

import net.sf.saxon.value.QNameValue;

import org.apache.logging.log4j.Level;

public class MatchFilter extends FLFilter {
	/**
	 * Keyword table searched in insertion order by executeFilter; keywords must stay distinct and
	 * match the list quoted in the unrecognized-type error message.
	 */
	static private Vector<MatchFilterTypeInfo> vFilters = new Vector<MatchFilterTypeInfo> ();
	
	static {
		vFilters.add(new MatchFilterTypeInfo ("concept", XBRLMatchConceptFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("location", XBRLMatchLocationFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("unit", XBRLMatchUnitFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("entity", XBRLMatchEntityIdentifierFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("period", XBRLMatchPeriodFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("complete-segment", XBRLMatchSegmentFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("complete-scenario", XBRLMatchScenarioFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("nonxdt-segment", XBRLMatchNonXDTSegmentFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("nonxdt-scenario", XBRLMatchNonXDTScenarioFilter.resourceName));
		vFilters.add(new MatchFilterTypeInfo ("dimension", XBRLMatchDimensionFilter.resourceName));
	}

	@Override
	protected void executeFilter(GenerationContext context) {
		// Cell holding the filter type keyword, two columns right of the instruction cell.
		ExcelSheetPoint sp = context.instructionPoint.clone().right(2);
		int ctrl = 1;
		String filterTypeName = null;
		MatchFilterTypeInfo filterType = null;
		QNameValue dimension = null;
		QNameValue variable = null;
		
		try {
			filterTypeName = sp.getContentAsString();
			// A whitespace-only cell is turned into the same exception as an unreadable one, so
			// both take the logging path below.
			if (filterTypeName.trim().length() == 0)
				throw new SheetPointAccessException ("Cell is blank", sp);
		} catch (SheetPointException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
				context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": Cannot read Match filter type at " + sp + " error is " + e.getMessage());
			ctrl = 0;
		}
		
		if (ctrl != 0) {
			// The comparison ignores case, so "Dimension" selects the "dimension" entry; later
			// checks compare filterType.code, the lowercase table value, so they still hold for
			// such input.
			for (MatchFilterTypeInfo tf : vFilters)
				if (tf.code.equalsIgnoreCase(filterTypeName)) {
					filterType = tf;
					break;
				}
			
			if (filterType == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": unrecognized filter type " + filterTypeName + " recognized filter types are concept, location, unit, entity, period, complete-segment, complete-scenario, nonxdt-segment, nonxdt-scenario and dimension.");
				ctrl = 0;
			}
		}
				
		if (ctrl != 0) {
			// The text of this cell is passed with the workbook to build a second sheet point, and
			// getQNameAtPoint reads the variable name from that point.
			sp = context.instructionPoint.clone().right(3);
			try {
				// interpretation as QName
				variable = XMLTools.qnameValue (context.tb.getQNameAtPoint(context, new ExcelSheetPoint(sp.getContentAsString(), context.wb), false));
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read variable name at " + sp + " error is " + e.getMessage());
				ctrl = 0;
			} catch (InvalidSheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read variable name at " + sp + " error is " + e.getMessage());
				ctrl = 0;
			}
		}
		
		// Only the dimension type has a fourth parameter; for the other nine types the cell four
		// columns right is never read.
		if (ctrl != 0 && filterType.code.equals("dimension")) {
			sp = context.instructionPoint.clone().right(4);
			try {
				// interpretation as QName
				dimension = XMLTools.qnameValue (context.tb.getQNameAtPoint(context, new ExcelSheetPoint(sp.getContentAsString(), context.wb), true));
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read dimension at " + sp + " error is " + e.getMessage());
				ctrl = 0;
			} catch (InvalidSheetPointException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
					context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " " + instruction + ": cannot read dimension at " + sp + " error is " + e.getMessage());
				ctrl = 0;
			}
		}
		
		if (ctrl != 0) {
			// Declares the namespace and schema location that the generated match filter element
			// belongs to, before the element is created.
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2008/filter/match", "http://www.xbrl.org/2013/match-filter.xsd", context);
			
			// The element name comes from the matched table entry, for example keyword "unit"
			// yields the XBRLMatchUnitFilter element.
			XBRLResource fil = new XBRLResource (context.exlb, filterType.resourceName, false);
			doResource(context, fil);
			
			// Every match filter type gets the variable attribute; only dimension also gets a
			// dimension attribute.
			fil.addAttribute("variable", variable);
			
			if (filterType.code.equals("dimension"))
				fil.addAttribute("dimension", dimension);
			
			addToLinkbase (context, fil);
		}
	}
	
	/**
	 * Pairs a spreadsheet keyword with the resource QName; instances are created only in the
	 * static block above.
	 */
	static private class MatchFilterTypeInfo {
		String code;
		QName resourceName;
		
		MatchFilterTypeInfo (String code, QName resourceName) {
			this.code = code;
			this.resourceName = resourceName;
		}
	}
}
