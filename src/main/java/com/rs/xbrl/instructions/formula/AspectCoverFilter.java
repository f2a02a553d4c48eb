/*
 * Emits an aspect-cover filter resource from three parameter cells: a comma-separated aspect list,
 * a table of dimensions to cover and a table of dimensions to exclude. executeFilter reads all
 * three, skips the instruction with a warning when none yields anything, and otherwise registers
 * the aspect-cover schema location, creates the resource and appends aspect, dimension and
 * excludeDimension children before adding it to the linkbase. readAspects parses the aspect list
 * and toString maps each aspect back to its keyword, so the two share one vocabulary.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.aspects.Aspect;
import com.ihr.xbrl.om.aspects.Aspects;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.formula.filters.XBRLAspectCoverFilter;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import net.sf.saxon.value.StringValue;

import org.apache.logging.log4j.Level;

public class AspectCoverFilter extends FLFilter {

	@Override
	protected void executeFilter(GenerationContext context) {
		ExcelSheetPoint startPoint = context.instructionPoint.clone().right(2);
		boolean doRun = true;

		Set<Aspect> aspects = null;
		FLQnameXpathTable deTable = null;
		FLQnameXpathTable xdeTable = null;

		// Read before the tables, while startPoint still sits on the aspect-list cell.
		aspects = readAspects(startPoint, context);
		try {
			// right() moves startPoint itself, so each table is read from a column further right
			// than the aspect list; a table that cannot be read counts as absent instead of
			// aborting the instruction.
			deTable = new FLQnameXpathTable(startPoint.right(), context, true, true, false, true);
		} catch (SheetPointException e) {
			deTable = null;
		}
		try {
			xdeTable = new FLQnameXpathTable(startPoint.right().right(), context, true, true, false, true);
		} catch (SheetPointException e) {
			xdeTable = null;
		}

		// For example a blank aspect cell together with two unreadable tables produces only the
		// warning and no resource.
		if ((aspects == null || aspects.isEmpty()) && (deTable == null || deTable.isEmpty()) && (xdeTable == null || xdeTable.isEmpty())) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
				context.tb.getLogger().log(Level.WARN, context.instructionPoint + " " + this.instruction + ": No aspects defined. Instruction ignored.");
			}
			doRun = false;
		}

		if (doRun) {

			// Add namespace and schemaLocation if needed
			TaxonomyBuilder.addToSchemaLocation("http://xbrl.org/2010/filter/aspect-cover", "http://www.xbrl.org/2010/aspect-cover-filter.xsd", context);

			XBRLResource resource = new XBRLResource(context.exlb, XBRLAspectCoverFilter.resourceName, false);
			this.doResource(context, resource);

			// Adding aspects
			if (aspects != null) {
				// Aspects.ANY is what readAspects returns for 'all', and it is written as a single
				// aspect element with value all instead of one element per aspect.
				if (aspects.equals(Aspects.ANY)) {
					XMLFragment child = new XMLFragment(context.dts, XBRLAspectCoverFilter.aspect);
					child.setValue(new StringValue("all"));
					resource.addChild(child);
				} else {
					// The set is a HashSet, so element order follows its iteration, not the order
					// of the cell's list.
					Iterator<Aspect> it = aspects.iterator();
					while (it.hasNext()) {
						Aspect aspect = (Aspect) it.next();
						XMLFragment child = new XMLFragment(context.dts, XBRLAspectCoverFilter.aspect);
						String val = toString(aspect);
						if (val != null) {
							child.setValue(new StringValue(val));
						}
						resource.addChild(child);
					}
				}
			}

			// Adding dimensions
			if (deTable != null) {
				// Each entry becomes a dimension element whose child is a qname for a QName value
				// or a qnameExpression for an XPath value; excluded dimensions below follow the
				// same pattern.
				for (QNameOrExpression qe : deTable.getValues()) {
					XMLFragment child = new XMLFragment(context.dts, XBRLAspectCoverFilter.dimension);
					resource.addChild(child);
					if (qe.getType() == QNameOrExpression.Type.QName) {
						XMLFragment child2 = new XMLFragment(context.dts, XBRLAspectCoverFilter.qname);
						child2.setValue(XMLTools.qnameValue(qe.getQName()));
						child.addChild(child2);
					} else if (qe.getType() == QNameOrExpression.Type.XPath) {
						XMLFragment child2 = new XMLFragment(context.dts, XBRLAspectCoverFilter.qnameExpression);
						child2.setValue(new StringValue(qe.getExpression()));
						child.addChild(child2);
					}
				}

			}
			// Adding excluded dimensions
			if (xdeTable != null) {
				for (QNameOrExpression qe : xdeTable.getValues()) {
					XMLFragment child = new XMLFragment(context.dts, XBRLAspectCoverFilter.excludeDimension);
					resource.addChild(child);
					if (qe.getType() == QNameOrExpression.Type.QName) {
						XMLFragment child2 = new XMLFragment(context.dts, XBRLAspectCoverFilter.qname);
						child2.setValue(XMLTools.qnameValue(qe.getQName()));
						child.addChild(child2);
					} else if (qe.getType() == QNameOrExpression.Type.XPath) {
						XMLFragment child2 = new XMLFragment(context.dts, XBRLAspectCoverFilter.qnameExpression);
						child2.setValue(new StringValue(qe.getExpression()));
						child.addChild(child2);
					}
				}

			}

			addToLinkbase(context, resource);
		}
	}

	/**
	 * Inverse of the keyword mapping in readAspects; returns null for any other aspect.
	 */
	private String toString(Aspect aspect) {
		if (aspect.equals(Aspects.CONCEPT)) {
			return "concept";
		} else if (aspect.equals(Aspects.ENTITYIDENTIFIER)) {
			return "entity-identifier";
		} else if (aspect.equals(Aspects.LOCATION)) {
			return "location";
		} else if (aspect.equals(Aspects.PERIOD)) {
			return "period";
		} else if (aspect.equals(Aspects.UNIT)) {
			return "unit";
		} else if (aspect.equals(Aspects.COMPLETESEGMENT)) {
			return "complete-segment";
		} else if (aspect.equals(Aspects.COMPLETESCENARIO)) {
			return "complete-scenario";
		} else if (aspect.equals(Aspects.NONXDTSEGMENT)) {
			return "non-XDT-segment";
		} else if (aspect.equals(Aspects.NONXDTSCENARIO)) {
			return "non-XDT-scenario";
		} else if (aspect.equals(Aspects.DIMENSION)) {
			return "dimensions";
		} else {
			return null;
		}
	}

	/**
	 * Parses the aspect cell: tokens are split on commas, trimmed and lower-cased, so ' Period ,
	 * UNIT' gives PERIOD and UNIT. An unreadable cell yields an empty set, and unknown tokens are
	 * logged and skipped.
	 */
	private Set<Aspect> readAspects(ExcelSheetPoint startPoint, GenerationContext context) {
		Set<Aspect> set = new HashSet<Aspect>();
		String text = null;
		try {
			text = startPoint.getContentAsString();
		} catch (SheetPointAccessException e) {
			return set;
		}
		StringTokenizer tk = new StringTokenizer(text, ",");
		while (tk.hasMoreTokens()) {
			String strV = tk.nextToken().trim().toLowerCase();
			// 'all' wins at once and discards every other token, so 'concept,all' returns
			// Aspects.ANY.
			if ("all".equals(strV)) {
				return Aspects.ANY;
			} else if ("concept".equals(strV)) {
				set.add(Aspects.CONCEPT);
			} else if ("entity-identifier".equals(strV)) {
				set.add(Aspects.ENTITYIDENTIFIER);
			} else if ("location".equals(strV)) {
				set.add(Aspects.LOCATION);
			} else if ("period".equals(strV)) {
				set.add(Aspects.PERIOD);
			} else if ("unit".equals(strV)) {
				set.add(Aspects.UNIT);
			} else if ("complete-segment".equals(strV)) {
				set.add(Aspects.COMPLETESEGMENT);
			} else if ("complete-scenario".equals(strV)) {
				set.add(Aspects.COMPLETESCENARIO);
			} else if ("non-XDT-segment".equalsIgnoreCase(strV)) {
				set.add(Aspects.NONXDTSEGMENT);
			} else if ("non-XDT-scenario".equalsIgnoreCase(strV)) {
				set.add(Aspects.NONXDTSCENARIO);
			} else if ("dimensions".equals(strV)) {
				set.add(Aspects.DIMENSION);
			} else {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(
							Level.ERROR,
							context.instructionPoint + " " + this.instruction + ": Unkown aspect name '" + strV + "'. Expected content is a comma separated list of the following values: "
									+ "concept, entity-identifier, location, period, unit, complete-segment, complete-scenario, non-XDT-segment, non-XDT-scenario, dimensions or all");
				}
			}
		}

		return set;
	}

}
