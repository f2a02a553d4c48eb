/*
 * Builds XBRL dimensional taxonomy content from spreadsheet instructions: rows of concept
 * definitions become new items, indented member lists become domain trees of ClsMembers, and
 * dimensions plus domains become hypercube-dimension, dimension-domain, dimension-default and
 * domain-member relationships in definition links. All working state goes through the
 * GenerationContext argument, chiefly the caches in context.dpContext, the hypercube and dimension
 * counters, the current schema context.tx and the current extended link context.exlb. Domains are
 * read first (getMembers or createDPDomain), wrapped with their dimension by getOrCreateDimension,
 * then grouped by getOrCreateHypercube, which calls getOrCreateDimensionUse for each dimension;
 * that in turn writes member arcs through doOtherMembers. ClsDPTable separately collects the axes
 * of a rendering table as trees and emits resources and arcs for them in buildTable.
 */
package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XBRLDocument;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.DTSDiscoveryException;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.GenericLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLExtendedLink;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.om.taxonomy.XBRLUsedOn;
import com.ihr.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.XMLTools;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.core.DefinitionLinkAbstract;

import java.math.BigInteger;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import net.sf.saxon.type.ValidationException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.IntegerValue;

import org.apache.logging.log4j.Level;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Has no instance fields of its own, so every method works only from its arguments, the
 * GenerationContext and the static constants below.
 */
public abstract class DPBase extends DefinitionLinkAbstract{
	//Definition Linkbase
	private static final String REND_NS = "http://www.eurofiling.info/2010/rendering";
	/**
	 * Schema location imported by getRenderingArcroleType when the table-axis or axis-member
	 * arcrole is not yet in the DTS.
	 */
	private static final String REND_URL = "http://www.eurofiling.info/eu/fr/xbrl/2010/rendering.xsd";
	/**
	 * Schema location imported when the unreportable-combination arcrole is not yet in the DTS.
	 */
	private static final String RS_REND_URL = "http://www.xbrl4.org/2011/rendering.xsd";
	/**
	 * Namespace of the cell, openAxisCoord and open-axis coordinate elements built by ClsDPTable;
	 * closed axes use REND_NS instead.
	 */
	private static final String RS_REND_NS = "http://www.xbrl4.org/2011/rendering";
	/**
	 * Arcrole of the arcs from the table resource to its top-level axis resources, resolved
	 * through getTableAxisArcrole.
	 */
	private static final String table_axis_arcroleURI = "http://www.eurofiling.info/arcrole/2010/table-axis";
	private static final String axis_member_arcroleURI = "http://www.eurofiling.info/arcrole/2010/axis-member";
	private static final String unreportable_combination_arcroleURI = "http://www.xbrl4.org/arcrole/2011/unreportable-combination";
	/**
	 * Prefix of generated hypercube names; getNewHypercubeName appends the incremented
	 * context.hypercubeCount, so a counter at 2 yields the name Hc3.
	 */
	private static String hypercubePrefix = "Hc";
	
	// ------------------------------------------------------------------------------------------------------------------
	// Protected methods
	// ------------------------------------------------------------------------------------------------------------------
	
	/*
	 * Creates items (primary items or dimensions) from the elements model.
	 */
	protected void createConceptsFromDPDimInstruction(GenerationContext context, ExcelSheetPoint point, boolean requireValue,boolean dimensionsOnly) {
		// Walks rows downward from point and moves the caller's point itself, so afterwards it
		// rests on the END row or past the last sheet row. Each row holds, left to right, the
		// element kind, the name or prefix, the local name, the id, the period type and the data
		// type, with a status cell six columns right of the start.
		while (point.getRow() <= point.getSheet().getSheet().getLastRowNum()) {
			QName elName = null;
			ExcelSheetPoint lPoint = point.clone();
			String productionType = null;
			ExcelSheetPoint lPoint2 = lPoint.clone();
			try {
				productionType = lPoint2.getContentAsString().trim();
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, "Unexpected cell not found error " + point.toString() + " no more concepts? put \"end\" here.");
				}
				break;
			}
			
			// An END cell (any case) ends the scan; an unreadable kind cell also ends it, after
			// logging.
			if ("END".equalsIgnoreCase(productionType)) {
				break;
			}
			
			// An unreadable status cell counts as empty, so it passes only when requireValue is
			// false.
			ExcelSheetPoint lPointStatus = lPoint.clone().right(6);
			String strContent = null;
			try {
				strContent = lPointStatus.getContentAsString();
			} catch (SheetPointAccessException e) {
				strContent = "";
			}
			
			// requireValue picks rows with a non-empty status cell and false picks rows with an
			// empty one, so one pass of each kind covers every row exactly once.
			if (requireValue) {
				if (strContent.isEmpty()) {
					point.down();
					continue;
				}
			} else {
				if (!strContent.isEmpty()) {
					point.down();
					continue;
				}
			}
			
			// Unknown kind text parses to null; such rows are skipped when dimensionsOnly is set
			// and otherwise still get an element created.
			DPElementType parserElementType = DPElementType.parse(productionType);
			
			if (dimensionsOnly) {
				if (!(parserElementType == DPElementType.EXPLICIT_DIMENSION || parserElementType == DPElementType.TYPED_DIMENSION)) {
					point.down();
					continue;
				}
			}
			
			ExcelSheetPoint lPoint3 = lPoint.right();
			
			try {
				try {
					// A failure to read a QName is swallowed so the prefix fallback below can run.
					elName = context.tb.getQNameAtPoint(context, lPoint3, true);
				} catch (SheetPointAccessException e) {
				}
				if (elName == null) {
					// Fallback: the cell is taken as a namespace prefix and accepted only when one
					// of the taxonomies registered under that prefix is the current schema;
					// otherwise the row is skipped.
					String prefix = lPoint3.getContentAsString();
					Iterator<XBRLTaxonomy> prefixesItr = context.dts.getTaxonomyByPrefix(prefix);
					boolean okType = false;
		
					while (prefixesItr.hasNext()) {
						XBRLTaxonomy taxonomy = prefixesItr.next();
						if (context.tx.equals(taxonomy)) {
							okType = true;
							break;
						}
					}
					if (!okType) {
						point.down();
						continue;
					}
					// The local name sits in the cell after the prefix cell; it is combined with
					// the current schema's target namespace.
					elName = new QName(context.tx.getTargetNamespace(), lPoint.clone().right().getContentAsString());
				}
				
				// Only concepts of the current schema are created; rows naming another namespace
				// are skipped.
				if (!elName.getNamespaceURI().equals(context.tx.getTargetNamespace())) {
					point.down();
					continue;
				}
				
				// An element already defined under this local name is left as is, so a repeated
				// row is a no-op.
				if (context.tx.getElementDefinitionByName(elName.getLocalPart()) == null) {
					// Create a new element.
					QName substitutionGroup = getSubstitutiongroupAtPoint(lPoint2, context);
					// A missing NAME2QNAME mapping has been logged by the helper; without a
					// substitution group the row is skipped.
					if (substitutionGroup == null) {
						point.down();
						continue;
					}
					
					// Each right() call moves the point it is called on, so the id, period type
					// and data type cells are read from successive columns of the same point.
					ExcelSheetPoint lPoint5 = lPoint3.right(2);
					String elId = lPoint5.getContentAsString();
					XBRLItem.PeriodType periodType = getPeriodTypeAtPoint(context, lPoint5.right());

					XBRLXSDTypeDefinition type = TaxonomyBuilder.getTypeDefinitionAtPoint(context, lPoint5.right());
					
					/////////////////////////////////////
					XBRLItem.BalanceType balanceType = XBRLItem.BalanceType.NO_BALANCE;
					// Every element created here is nillable, abstract, without balance and
					// without digit facets (-1 for fraction and total digits).
					Boolean bNillable = Boolean.TRUE;
					Boolean bAbstract = Boolean.TRUE;
					int fractionDigits = -1;
					int totalDigits = -1;
					XBRLItem el = null;
					try {
						el = new XBRLItem(context.tx, elName.getLocalPart(), 
                                null, type, substitutionGroup, 
                                periodType, balanceType, 
                                bNillable, bAbstract, fractionDigits, totalDigits, null);
						el.setId(elId);
					} catch (XBRLValidationException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR, "Cannot create element " + lPoint.toString() + " error is: " + e.getMessage());
						}
					} catch (XBRLInconsistentDTSException e) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR, "Cannot set the element id " + lPoint.toString() + " error is: " + e.getMessage());
						}
					}
					/////////////////////////////////////
					if (el != null && (dimensionsOnly || parserElementType == DPElementType.EXPLICIT_DIMENSION || parserElementType == DPElementType.TYPED_DIMENSION)) {
						if (!el.isInSubstitutionGroup(XDTProcessor.dimensionItemQName)) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
								context.tb.getLogger().log(Level.ERROR, "Element " + elName.getLocalPart() + " defined at " + lPoint.toString() + " is a dimensions that does not contains xbrldt:dimensionItem in the substitution group hierarchy");
							}
						}
					}					
				}
			} catch (SheetPointAccessException e) {
				// Any read failure inside the row is logged and the scan carries on with the next
				// row.
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, "Cannot read data near " + lPoint.toString() + " error is: " + e.getMessage());
				}
			}
			point.down();
		}
	}
	
	/*
	 * Obtains a substitution group QName from the name2qname list
	 */
	private QName getSubstitutiongroupAtPoint(ExcelSheetPoint point, GenerationContext context) throws SheetPointAccessException {
		// Reads the cell text and maps it through context.globalQNames, the table filled by
		// NAME2QNAME instructions.
		try {
			String elName = point.getContentAsString();
			QName qName = context.globalQNames.get(elName);
			// An unmapped key is logged but still returns null, which the caller treats as a
			// reason to skip the row.
			if (qName == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR,"Substitution group name not found! " +
							"At " + point.toString() + " there is no a QName defined for key '" + elName + "' add one in a NAME2QNAME instruction!");
				}
			}
			return qName;
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "Cannot read substitution group at " + point.toString() + " error is: " + e.getMessage());
			}
			// Rethrown after logging so the caller's outer handler can report the row and move on.
			throw e;
		}
	}
	
	/*
	 * Process the period type from a spreadsheet cell
	 */
	private XBRLItem.PeriodType getPeriodTypeAtPoint(GenerationContext context, ExcelSheetPoint point) throws SheetPointAccessException {
		try {
			// Converts the cell text with PeriodType.getPeriodType; read failures are logged and
			// rethrown like in getSubstitutiongroupAtPoint.
			return XBRLItem.PeriodType.getPeriodType(point.getContentAsString());
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "Cannot read period type at " + point.toString() + " error is: " + e.getMessage());
			}
			throw e;
		}
	}
	
	
	//-------------------------------------------------------------------------------------------------
	// Definition Linkbase Instruction
	//-------------------------------------------------------------------------------------------------
	
	protected void createDPDomain(GenerationContext context, String strUri, ExcelSheetPoint membersCol, ExcelSheetPoint startingRow, ExcelSheetPoint orderCol, 
			String code, Map<String, ClsDomain> cacheDomains) {
		// A non-blank code must be new: a code already in cacheDomains is logged and nothing is
		// written. A null or blank code skips this check.
		if (code != null && code.trim().length() > 0) {
			ClsDomain cls = (ClsDomain) cacheDomains.get(code);
			if (cls != null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, "Duplicate code: " + code + " in a domain definition. Duplicates are illegal.");
				}
				return;
			}
		}
		
		// context.exlb is put back both when createDefinitionLinkbase returns null and at the end,
		// so the caller finds its own current link in the context after this method.
		XBRLExtendedLink pLCurrent = context.exlb;
		
		DefinitionLinkbase lb2 = createDefinitionLinkbase(context, strUri);
		if (lb2 == null ) {
			context.exlb = pLCurrent;
			return;
		}
		
		// Sets up the domain.
		ClsDomain domain = new ClsDomain();
		// dimensionType 1 marks an explicit domain and 2 a typed one, which
		// getOrCreateDimensionUse skips; def stays null because this instruction sets no default
		// member.
		domain.dimensionType = 1;
		domain.members = new LinkedList<ClsMembers>();
		domain.def = null;
		
		// The three points belong to the caller and are advanced in step, row by row, so they must
		// start on the same row.
		ExcelSheetPoint lPointRow = startingRow;
		ExcelSheetPoint lPointCol = membersCol;
		ExcelSheetPoint lPointOrderCol = orderCol;
		Stack<XBRLItem> stackXbrlItem = new Stack<XBRLItem>();
		Stack<ClsMembers> stackClsMembers = new Stack<ClsMembers>();
		// The indentation of the first member becomes level zero and deeper rows count levels
		// relative to it.
		short baseIdentation = 0;
		XBRLRelationship rel = null;

		while (lPointRow.getRow() <= lPointRow.getSheet().getSheet().getLastRowNum()) {
			try {
				XMLFragment concept = null;
				try {
					// An unreadable concept cell skips the row with a warning, while an empty cell
					// (null concept) ends the domain.
					concept = context.tb.getConceptAtPoint(context.dts, lPointRow);
				} catch (SheetPointAccessException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
						context.tb.getLogger().log(Level.WARN, "DP Domain: cannot read data at " + lPointRow.toString() + " error is " + e.getMessage()
								+ ". shall you put \"end\" here?");
					}
					// Skips the unreadable row.
					lPointRow.down();
					lPointCol.down();
					lPointOrderCol.down();
					continue;
				}
				if (concept == null) {
					break;
				}
				Double order = null;
				try {
					// The order cell is optional; when unreadable the arc keeps its default order
					// and the member keeps a null order.
					order = lPointOrderCol.getContentAsDouble();
				} catch (SheetPointAccessException e) {
					order = null;
				}
				
				// Non-item concepts are logged and ignored; the stacks are not touched, so the
				// next row still attaches to the previous parent.
				if (!(concept instanceof XBRLItem)) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR, "DP Domain: Only XBRL items can be domain members. Concept at "
								+ lPointRow.toString() + " is not an XBRL item.");
					}
				} else {
					XBRLItem itemMember = (XBRLItem) concept;
					ClsMembers cls = new ClsMembers();
					cls.item = itemMember;
					cls.order = order;
					cls.bUsable = true;
					
					// Nesting comes from the cell style indentation of the members column, not
					// from the cell text.
					short currentIdentation = lPointCol.getStyle().getIndention();
					if (currentIdentation > 0 && stackXbrlItem.size() == 0) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR, "Parent-Child starting cell error:" + lPointCol.toString() + " starting cell has identation and it must not have identation.");
						}
					}
					
					// Both stacks are refilled at every root row, so they are empty only before
					// the first item and the base level is taken once.
					if (stackClsMembers.size() == 0) {
						baseIdentation = currentIdentation;
					}
					
					// A row at base level clears both stacks and becomes a top-level member of the
					// domain; it gets no relationship of its own.
					if (currentIdentation == baseIdentation) { //root
						stackXbrlItem.clear();
						stackXbrlItem.add(itemMember);
						stackClsMembers.clear();
						stackClsMembers.add(cls);

						domain.members.add(cls);
					} else {
						// Pops the item stack to the relative depth so its top is the parent.
						// Example: base 0, stack [A, B, C], a row indented 1 pops to [A] and A
						// becomes the parent.
						if ((currentIdentation-baseIdentation) < stackXbrlItem.size()) {
							while (stackXbrlItem.size() > (currentIdentation-baseIdentation)) {
								stackXbrlItem.pop();
							}
						}
						
						try {
							XBRLItem parentItem = stackXbrlItem.peek();
							
							// A parent in the dimensionItem substitution group gets a
							// dimension-domain arc; any other parent gets a domain-member arc.
							String strRoot = XDTProcessor.domain_member_arcrole_URI;
							if (parentItem.isInSubstitutionGroup(XDTProcessor.dimensionItemQName)) {
								strRoot = XDTProcessor.dimension_domain_arcrole_URI;
							}
		
							XBRLArcroleType rt = null;
							Collection<?> lsRt = null;
                            try {
                            	 // toArray()[0] on an empty collection throws
                            	 // ArrayIndexOutOfBoundsException, a subclass of
                            	 // IndexOutOfBoundsException, so a missing arcrole leaves rt null
                            	 // and is logged below.
                            	 lsRt = context.dts.getArcroleType(strRoot);
                            	 rt = (XBRLArcroleType) lsRt.toArray()[0];
                            } catch (IndexOutOfBoundsException ie) {
                            }
		
                            if (rt == null) {
								if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
									context.tb.getLogger().log(Level.ERROR, "DTS Error: cannot find arcrole type '" + strRoot + "'.");
								}
							}
                            
                            // The relationship is written into lb2, the link created for strUri,
                            // not into the caller's current link.
                            rel = new XBRLRelationship(lb2, DefinitionLinkbase.standard_arc, parentItem, itemMember, rt, null,true);
							if (order != null) {
								rel.setOrder(order);
							}
						} catch (XBRLValidationException e) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
								context.tb.getLogger().log(Level.ERROR,
											"Dimension-Domain or Domain-Member relationship error: " + e.getMessage() +" cell is:" + lPointCol.toString());
							}
							
						} catch (EmptyStackException e) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
								context.tb.getLogger().log(Level.ERROR,"Dimension-Domain or Domain-Member relationship Empty stack error cell is:" + lPointCol.toString());
							}
						}
						
						// An item is pushed only when it sits exactly one level below the top, so
						// a row indented two levels deeper than its parent becomes a child but
						// never a parent.
						if ((currentIdentation-baseIdentation) == stackXbrlItem.size()) {
							stackXbrlItem.add(itemMember);
						}

						// The ClsMembers stack mirrors the item stack and builds the in-memory
						// tree: the row is added as a child of the top node and pushed when it can
						// become the next parent.
						if ((currentIdentation-baseIdentation) < stackClsMembers.size()) {
							while (stackClsMembers.size() > (currentIdentation-baseIdentation)) {
								stackClsMembers.pop();
							}
						}

						// Adds to head unless is the root node.
						stackClsMembers.peek().add(cls);
						// An empty ClsMembers stack here (a non-root row before any root) throws
						// EmptyStackException, which is not caught by the handlers in this loop.
						if ((currentIdentation-baseIdentation) == stackClsMembers.size()) {
							stackClsMembers.add(cls);
						}
					}
				}
			} catch (SheetPointAccessException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(Level.ERROR, "DP Domain: cannot read data at " + lPointRow.toString());
				}
			}
			lPointRow.down();
			lPointCol.down();
			lPointOrderCol.down();
		}
		
		// A non-null code gives the domain a targetRole attribute pointing to strUri, so later
		// dimension-domain arcs can lead into the link holding these member arcs; only non-blank
		// codes are cached.
		if (code != null) {
			domain.vAttributes = new XBRLAttribute[1];
			domain.vAttributes[0] = new XBRLAttribute(XDTProcessor.targetRole, strUri);
			
			if (code != null && code.trim().length() > 0) {
				cacheDomains.put(code, domain);
			}
		}
		// With a null code the member tree is dropped and only the relationships already written
		// to lb2 remain.
		context.exlb = pLCurrent;
	}
	
	protected void doOtherMembers(GenerationContext context, DefinitionLinkbase lb, ClsMembers c) {
		// Writes, depth first, domain-member arcs from c's item to each child and then recurses
		// into that child, so a whole subtree ends up in lb.
		Collection<?> lsRt = null;
		XBRLArcroleType rtMember = null;
        try {
             lsRt = context.dts.getArcroleType(XDTProcessor.domain_member_arcrole_URI);
             rtMember = (XBRLArcroleType)lsRt.toArray()[0];
        } catch (IndexOutOfBoundsException ie) {
        	
        }
	
		if (rtMember == null) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, 
						"Instructions making use of Dimensions 1.0 requries an IMPORT instruction of the schema at http://www.xbrl.org/2005/xbrldt-2005.xsd\n" +
						"Plase add that instruction." );
			}
		}
		
		// Children are visited in list order, the order in which the rows were read.
		for (ClsMembers cls:c) {
			XBRLAttribute attribute = new XBRLAttribute(XDTProcessor.usableQName, "false");
			// Usable members get an empty attribute array; unusable ones get usable="false".
			XBRLAttribute[] atts = new XBRLAttribute[cls.bUsable ? 0 : 1];
			if (!cls.bUsable) {
				atts[0] = attribute;
			}
	        XBRLRelationship relMembers = null;
	        try {
	                // A validation failure returns from this call, so later siblings at this level
	                // and their subtrees get no arcs; outer recursion levels continue.
	                relMembers = new XBRLRelationship(lb, DefinitionLinkbase.standard_arc, c.item, cls.item,rtMember, atts, true);    
	        } catch (XBRLValidationException e1) {
	                if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
	                        context.tb.getLogger().log(Level.ERROR, "DEFLINK: XBRLValidationException creating domain-member relationship.\n" + e1.getLocalizedMessage());
	                }                           
	                return;
	        }
        	
	        if (cls.order != null) {
                if (relMembers != null) {
                        relMembers.setOrder(cls.order);
                }
	        }
        	
			// Recursion depth equals the depth of the member tree.
			doOtherMembers(context, lb, cls);
		}
	}

	protected void readDimensionsTable(GenerationContext context, List<XBRLItem> vDimensions, ExcelSheetPoint startingPoint) {
		// Reads a header strip: a prefix cell with a local name cell under it, repeated column by
		// column to the right. Example: prefix at B1 and name at B2, then C1 and C2, until a pair
		// fails to resolve.
		boolean bok = true;
		ExcelSheetPoint lp = startingPoint.clone();
		while (bok) {
			try {
				
				String strPrefix = lp.getContentAsString();
				lp.down();
				String strName = lp.getContentAsString();
		
				// Every taxonomy under the prefix is tried until one defines an item of that name
				// that is also in the dimensionItem substitution group; a non-dimension match is
				// warned about and the search goes on.
				Iterator<XBRLTaxonomy> prefixesItr = context.dts.getTaxonomyByPrefix(strPrefix);
				XBRLItem item = null;
				while (prefixesItr.hasNext() && item == null) {
					XMLElementDefinition el = null;
					el = prefixesItr.next().getElementDefinitionByName(strName);
					if (el instanceof XBRLItem) {
						item = (XBRLItem)el;
					}
					// An unresolved pair or an unreadable cell ends the strip, so the list holds
					// only the contiguous dimensions from the start.
					if (item != null) {
                        if (!item.isInSubstitutionGroup(XDTProcessor.dimensionItemQName)) {
                        	item = null;
                        	if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                        		context.tb.getLogger().log(Level.WARN, "Concept " + strPrefix + ":" + strName + 
                        				" in cell " + lp.toString() + " found but is not in the xbrldt:dimensionItem substitution group!");
                        	}
                        }
					}
				}
				if (item == null) {
					bok = false;
				} else {
					vDimensions.add(item);
				}
				// Back to the prefix row, one column to the right, for the next pair.
				lp.up().right();
			} catch (SheetPointAccessException e) {
				bok = false;
			}
		}
	}
	
	protected ExcelSheetPoint readDimensionalDefinitionTable(GenerationContext context, List<ClsDimAndMembers> vDimensions,ExcelSheetPoint startingPoint, List<XBRLItem> vDimensionsHeaders) {
		// For one lookup row, the cell under each header (one column further right per header)
		// holds a domain code; the row thus lists only the dimensions with a non-empty cell.
		ExcelSheetPoint lp = startingPoint.clone();
		for (XBRLItem head:vDimensionsHeaders) {
			lp.right();
			try {
				String content = lp.getContentAsString().trim();
				// Empty and unreadable cells leave that header out; the point still moves, so
				// columns stay aligned with headers.
				if (!content.isEmpty()) {
					ClsDimAndMembers dim = getOrCreateDimension(context, content, head);
					vDimensions.add(dim);
				}
			} catch (SheetPointAccessException e) {
			}
		}
		// Returns the point on the last header column; getHypercubeFromLookupTable reads the
		// hypercube name from the cell right after it.
		return lp;
	}

	protected ClsDimAndMembers getOrCreateDimension(GenerationContext context, String code, XBRLItem head) {
		// The cache key joins the domain code with the QName string of the dimension, so one
		// domain code used under two dimensions yields two entries.
		String cacheKey = code + head.getQName().toString();
		ClsDimAndMembers dim = context.dpContext.cacheDims.get(cacheKey);
		if (dim == null) {
			// getMembers reads the domain from the code taken as a sheet reference and returns
			// null when nothing could be read.
			ClsDomain dom = getMembers(context, code);
			if (dom != null) {
				dim = new ClsDimAndMembers();
				dim.dim = head;
				dim.dom = dom;
			} else {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
					context.tb.getLogger().log(Level.WARN, "Dimension " + head.getName() + " is empty.");
				}
				// An unreadable or empty domain gives an empty domain marked typed (2), so
				// getOrCreateDimensionUse returns null for it and no dimension-domain arcs are
				// written.
				dim = new ClsDimAndMembers();
				dim.dim = head;
				dim.dom = new ClsDomain();
				dim.dom.dimensionType = 2;
				dim.dom.members = new LinkedList<ClsMembers>();
			}
			
			// Both found and empty results are cached, so the sheet is read once per code and
			// dimension.
			context.dpContext.cacheDims.put(cacheKey, dim);
		}
		return dim;
	}
	
	protected ClsHypercube getOrCreateHypercube(GenerationContext context, String prefix, List<ClsDimAndMembers> cacheDims, boolean all, String element, ExcelSheetPoint lookupMatrix, String strFinalTargetRole,
			String targetRoleDimension, String targetRoleHypercube) {
		Collection<?> lsRt = null;
		
		// ret doubles as the cache key: ClsHypercube equality uses only dims, closed and role, so
		// the hypercube item and attributes filled in later do not affect lookup.
		ClsHypercube ret = new ClsHypercube();
		ret.dims = cacheDims;
		ret.closed = all;
		ret.role = strFinalTargetRole;
		
		// Reuses a cached hypercube if an equal one exists.
		{
			// The entry is cached before the item and attributes are set, and every later call
			// with an equal key returns this same object.
			ClsHypercube tmp = context.dpContext.cacheHypercubes.get(ret);
			if (tmp != null) {
				return tmp;
			}
			context.dpContext.cacheHypercubes.put(ret, ret);
		}
		
		// Find the hypercube item.
		String hypercubeName = null;
		// A lookup table, when given, can name an existing hypercube for this combination of
		// dimensions and closed flag.
		if (lookupMatrix != null) {
			ret.hypercube = getHypercubeFromLookupTable(context, lookupMatrix, ret);
			if (ret.hypercube != null) {
				hypercubeName = ret.hypercube.getName();
			}
		}
		
		// Without a lookup hit, a fresh name such as Hc4 is generated and searched for in the
		// taxonomies registered under prefix; the counter advances even when an existing item is
		// found.
		if (hypercubeName == null) {
			hypercubeName = getNewHypercubeName(context);
			// Look it up in the DTS.
			Iterator<XBRLTaxonomy> prefixesItr = context.dts.getTaxonomyByPrefix(prefix);
			
			while (ret.hypercube == null && prefixesItr.hasNext()) {
				XMLElementDefinition def = prefixesItr.next().getElementDefinitionByName(hypercubeName);
				if (def != null && def instanceof XBRLItem) {
					ret.hypercube = (XBRLItem) def;
				}
			}
		}
		
		// A new hypercube item needs a current schema; without one the problem is logged and null
		// is returned.
		if (ret.hypercube == null) {
			// Create the hypercube.
			if (context.tx == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(
							Level.ERROR,
							"DEFLINK: Requires new hypercubes to be defined in the DTS.\n"
									+ "New hypercube concepts requires to be created in the DTS and there is no current schema\n"
									+ "Alternatively, you could define an hypercube with concpet name:\n"
									+ hypercubeName
									+ "\nIn a schema in the DTS defined previously to current DEFLINK instruction."
									);
				}
				return null;
			}
			
			// New hypercube items use stringItemType from the XBRL 2.1 instance namespace.
			XBRLXSDTypeDefinition type = context.dts.getTypeDefinition(new QName("http://www.xbrl.org/2003/instance", "stringItemType"));
					
			try {
				// Created in the hypercubeItem substitution group, with duration period, no
				// balance, nillable and not abstract, and without digit facets.
				ret.hypercube = new XBRLItem(context.tx, hypercubeName, null, type, XDTProcessor.hypercubeItemQName, XBRLItem.PeriodType.DURATION, XBRLItem.BalanceType.NO_BALANCE, true, false, -1, -1, null);
			} catch (XBRLValidationException ex) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(
							Level.ERROR,
							"DEFLINK: Creating hypercube item. XBRLValidationException is\n"
									+ ex.getLocalizedMessage());
				}
				return null;
			}
		}
		
        // Without a final target role, the link role is a fixed hypercube-definition role base
        // followed by the hypercube name, so Hc4 gets its own role ending in /Hc4.
        String strRD = strFinalTargetRole;
        if (strRD == null) {
        	strRD = "http://www.xbrl.org/xbrldt/roles/hypercube-definition/" + hypercubeName;
        }
        
        // Test if the role type is already defined.
        XBRLRoleType rdType = null;
        // An empty role type collection is handled as in the arcrole lookups above, leaving rdType
        // null.
        try {
                lsRt = context.dts.getRoleType(strRD);
                rdType = (XBRLRoleType) lsRt.toArray()[0];
        } catch (IndexOutOfBoundsException ie) {
        }

        
        
        // A missing role type is created in the current schema with usedOn for definition links;
        // with no current schema the method logs and returns null.
        if (rdType == null) {
                if (context.tx == null) {
                        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                                context.tb.getLogger().log(Level.ERROR, "DEFLINK: Requires new hypercubes to be defined in the DTS.\n" +
                                                "In order to do this, new roles must be created in a schema, but no current schema is available\n" +
                                                "Alternatively, you could either define the role type:\n" +
                                                strRD +
                                                "\nIn a separate ROLE instruction before the DEFLINK instruction." +
                                                "\nor put the DEFLINK instruction inside a BOT-EOT block.");
                        }
                        return null;
                }
                
                rdType = XBRLRoleType.make(context.dts);
                rdType.setRoleAndArcroleURI(strRD);
                rdType.setRawParentXBRL(context.tx.getDocumentRootNode());
                XBRLUsedOn.make(rdType, DefinitionLinkbase.lbType);
        }
        
        /////////////////////////////////
        DefinitionLinkbase lb = createDefinitionLinkbase(context, rdType.getRoleAndArcroleURI());
        if (lb == null) {
			return null;
		}
		
		// Unlike the earlier lookups these are not wrapped in a handler, so an empty arcrole
		// collection propagates as ArrayIndexOutOfBoundsException.
		XBRLArcroleType rtHypercubeDimension = (XBRLArcroleType) context.dts.getArcroleType(XDTProcessor.hypercube_dimension_arcrole_URI).toArray()[0];
		XBRLArcroleType rtDimensionDefault = (XBRLArcroleType) context.dts.getArcroleType(XDTProcessor.dimension_default_arcrole_URI).toArray()[0];
		
		// These sets keep one arc per hypercube, dimension and attribute array within this call,
		// e.g. when the same dimension appears twice with equal attributes.
		Set<KeyHcDim> cacheDefineRawhypercubeDimension = new HashSet<KeyHcDim>();
		Set<KeyHcDim> cacheDefineRawdimensionDefault = new HashSet<KeyHcDim>();
		
		for (ClsDimAndMembers dim:cacheDims) {
			// A targetRole carried by the domain (set in createDPDomain) takes precedence over
			// targetRoleDimension.
			String localExplicitTargetRole = targetRoleDimension;
			if (dim.dom.vAttributes != null && dim.dom.vAttributes.length > 0 && dim.dom.vAttributes[0].getNodeName().equals(XDTProcessor.targetRole)) {
				localExplicitTargetRole = dim.dom.vAttributes[0].getStringValue();
			}
			// Trigger a dimension use resolution, it might create the dimensions (together with their domains) if they do not exists already.
			// this is simpler than repeating cache handling and workbook taxonomy lookup logic
			ClsDimUse dimensionUse = getOrCreateDimensionUse(context, null, dim, localExplicitTargetRole, strRD);
			
			try {
				// Verifies the targetRole attribute of the hypercube-dimension arc.
				XBRLAttribute[] atts = dimensionUse == null ? null : dimensionUse.vAttributes;
				// A typed dimension has no use, so atts is null and checkTargetroleAttribute
				// returns null, giving an arc without extra attributes.
				atts = checkTargetroleAttribute(context, lb.getRoleType(), rtHypercubeDimension, atts, dim.dim);
                
                // The key includes the attribute array, so the same dimension with a different
                // target role produces a second arc.
                KeyHcDim key = new KeyHcDim();
                key.hypercube = ret.hypercube;
                key.dimension = dim.dim;
                key.vAt = atts;
                
                if (!cacheDefineRawhypercubeDimension.contains(key)) {
                	cacheDefineRawhypercubeDimension.add(key);
                	XBRLRelationship.make(lb, DefinitionLinkbase.standard_arc, ret.hypercube, dim.dim, rtHypercubeDimension, atts,true);
				}
            } catch (XBRLValidationException e) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
                            context.tb.getLogger().log(Level.ERROR, "DEFLINK: XBRLValidationException creating hypercube-dimension relationship.\n" + e.getLocalizedMessage());
                    }                           
                    return null;
            }
			
			// Only domains with a default member get a dimension-default arc; the key reuses
			// KeyHcDim with the dimension in the hypercube slot and the default in the dimension
			// slot.
			if (dim.dom.def != null) {
				try {
					KeyHcDim key = new KeyHcDim();
	                key.hypercube = dim.dim;
	                key.dimension = dim.dom.def;
	                key.vAt = null;
	                
	                if (!cacheDefineRawdimensionDefault.contains(key)) {
	                	cacheDefineRawdimensionDefault.add(key);
	                	XBRLRelationship.make(lb, DefinitionLinkbase.standard_arc, dim.dim, dim.dom.def, rtDimensionDefault, null,true);		
					}
				} catch (XBRLValidationException e) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
                            context.tb.getLogger().log(Level.ERROR, "DEFLINK: XBRLValidationException creating dimension-default relationship.\n" + e.getLocalizedMessage());
                    }                           
                    return null;
            	}
			}
		}
		
		// targetRole is added only when it differs from targetRoleHypercube; closed and the
		// context element name are always added.
		List<XBRLAttribute> parts = new LinkedList<XBRLAttribute>();
		if (!strRD.equals(targetRoleHypercube)) {
			parts.add(new XBRLAttribute(XDTProcessor.targetRole, URI.create(strRD)));
		}
		// These attributes are kept on ret for the caller; this method writes no arc from a
		// primary item to the hypercube.
		parts.add(new XBRLAttribute(XDTProcessor.closedQName, Boolean.toString(ret.closed)));
		parts.add(new XBRLAttribute(XDTProcessor.contextElement, element));
		
		// The array sized beforehand is filled in place by toArray.
		ret.vAttributes = new XBRLAttribute[parts.size()];
		ret.vAttributes = parts.toArray(ret.vAttributes);
		
		return ret;
	}
	
	protected ClsDimUse getOrCreateDimensionUse(GenerationContext context, DefinitionLinkbase plb, ClsDimAndMembers dim, String strFinalTargetRole, String targetRoleDimension) {
		// Cached per dimension and final target role, so a dimension used in several hypercubes
		// with the same role gets its dimension-domain arcs written once.
		Collection<?> lsRt = null;
		
		// If this is an typed dimension, we don't have to do anything relvant to the dimension use, so just return null in this case.
		if (dim.dom.dimensionType == 2) return null;
		
		// The key uses ClsDimAndMembers equality, which compares the dimension item and the
		// domain's default and member tree.
		PackClsDimAndMembersAndRole key = new PackClsDimAndMembersAndRole();
		key.dim = dim;
		key.role = strFinalTargetRole;
		
		// Get memebers and set up their relationships.
		ClsDimUse use = context.dpContext.cacheDimUse.get(key);
		// The use is cached before its arcs are written, so a later call with an equal key gets it
		// even if writing stopped on an error.
		if (use != null) {
			return use;
		}
		
        use = new ClsDimUse();
        use.domainHead = dim.dim;
        use.members = dim.dom.members;
        // use.members is the domain's own member list, not a copy.
        context.dpContext.cacheDimUse.put(key,use);
		
        // If an external definition linkbase is not passed, then create one with a target role unique for this dimension.
		if (plb == null) {
			// The counter advances on every uncached call, even when strFinalTargetRole is given
			// and the counter goes unused.
			context.dimensionCount += 1;
			// Without a final target role the link role is a fixed dimension-definition role base
			// plus the dimension name and the counter, e.g. a dimension named Region on the third
			// use ends in /Region/3.
			String strRD = strFinalTargetRole;
			if (strRD == null) {
				String discriminator = use.domainHead.getName() + "/" + String.valueOf(context.dimensionCount); 
				strRD = "http://www.xbrl.org/xbrldt/roles/dimension-definition/" + discriminator;
			}
			// Test if the role type is already defined.			
			XBRLRoleType rdType = null;
			try {
				lsRt = context.dts.getRoleType(strRD);
				rdType = (XBRLRoleType) lsRt.toArray()[0];
			} catch (IndexOutOfBoundsException ie) {	
			}

			if (rdType == null) {
				if (context.tx == null) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().log(
								Level.ERROR,
								"DEFLINK: Requires new dimensions to be defined in the DTS.\n"
										+ "In order to do this, new roles must be created in a schema, but no current schema is available\n"
										+ "Alternatively, you could either define the role type:\n"
										+ strRD
										+ "\nIn a separate ROLE instruction before the DEFLINK instruction." + "\nor put the DEFLINK instruction inside a BOT-EOT block.");
					}
					return null;
				}

				rdType = XBRLRoleType.make(context.dts);
				rdType.setRoleAndArcroleURI(strRD);
				rdType.setRawParentXBRL(context.tx.getDocumentRootNode());
				XBRLUsedOn.make(rdType, DefinitionLinkbase.lbType);
			}

			plb = createDefinitionLinkbase(context, strRD);
			// When no linkbase document is current (context.lb null), the new link is attached
			// directly to the current schema's root node.
			if (context.lb == null) {
				context.tx.getDocumentRootNode().addExtendedLink(plb);
			}
		}

		// One shared usable="false" attribute is added to every unusable top-level member.
		XBRLAttribute attribute = new XBRLAttribute(XDTProcessor.usableQName,"false");
		// Unguarded lookup as in getOrCreateHypercube: an empty collection propagates as
		// ArrayIndexOutOfBoundsException.
		XBRLArcroleType rtDimensionDomain = (XBRLArcroleType) context.dts.getArcroleType(XDTProcessor.dimension_domain_arcrole_URI).toArray()[0];
		for (ClsMembers cls : use.members) {
			List<XBRLAttribute> parts = new LinkedList<XBRLAttribute>();
			if(!cls.bUsable)
				parts.add(attribute);
			// Order 1 is the XBRL default arc order, so it is written only for other values.
			if (cls.order != null && cls.order.doubleValue() != 1) {
				DoubleValue d = new DoubleValue(cls.order.doubleValue());
				parts.add(new XBRLAttribute(XBRLRelationship.orderQName, d));
			}
			// The domain's attributes are copied onto each arc except a targetRole equal to
			// targetRoleDimension, which would point at this same role.
			if (dim.dom.vAttributes != null) {
				for (XBRLAttribute localAttr : dim.dom.vAttributes) {
					if (!XDTProcessor.targetRole.equals(localAttr.getNodeName())) {
						parts.add(localAttr);
					} else if(!localAttr.getStringValue().equals(targetRoleDimension)) {
						parts.add(localAttr);
					}
				}
			}
			XBRLAttribute[] ats = new XBRLAttribute[parts.size()];
        	try {
        		// checkTargetroleAttribute may drop the targetRole again when the target link
        		// holds no matching relationships for this member.
        		ats = checkTargetroleAttribute(context, plb.getRoleType(), rtDimensionDomain, ((XBRLAttribute[])parts.toArray(ats)), cls.item);
        		XBRLRelationship.make(plb, DefinitionLinkbase.standard_arc, use.domainHead, cls.item, rtDimensionDomain, ats, true);
			} catch (XBRLValidationException e) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().log(
							Level.ERROR,
							"DEFLINK: XBRLValidationException creating dimension-domain relationship.\n"
									+ e.getLocalizedMessage());
				}
				return null;
			}
        	
        	
        	// Deeper members are written here only for domains without attributes; domains from
        	// createDPDomain carry a targetRole and their domain-member arcs already exist in that
        	// role.
        	if (dim.dom.vAttributes == null || dim.dom.vAttributes.length == 0) {
        		doOtherMembers(context, plb, cls);
            }
		}

		// When the final role differs from the role the hypercube link uses, the use carries a
		// targetRole pointing at plb's role so the hypercube-dimension arc continues into it.
		if (!targetRoleDimension.equals(strFinalTargetRole)) {
			use.vAttributes = new XBRLAttribute[1];
			use.vAttributes[0] = new XBRLAttribute(XDTProcessor.targetRole, plb.getRole());
		}
		return use;
	}
	
	private synchronized String getNewHypercubeName(GenerationContext context) {
		// The counter is incremented before it is appended, so a counter at 0 yields Hc1.
		StringBuilder ret = new StringBuilder();
		ret.append(hypercubePrefix);
		context.hypercubeCount++;
		ret.append(context.hypercubeCount);
		return ret.toString();
	}

	private XBRLItem getHypercubeFromLookupTable(GenerationContext context, ExcelSheetPoint lookupMatrix, ClsHypercube cls) {
		// Layout: a column of type markers, one per row, ended by END; dimension headers two rows
		// above, starting one column right; domain codes per row under the headers; then the
		// hypercube name cell.
		ExcelSheetPoint lPoint = lookupMatrix.clone();
		XBRLItem ret = null;
		boolean bBreak = false;
		// right(), up() and up() move the cloned point itself, giving the first header prefix
		// cell.
		ExcelSheetPoint tmp = lPoint.clone().right().up().up(); // One column to the right, two rows up.
		
		List<XBRLItem> vDimensions = new LinkedList<>();
		this.readDimensionsTable(context, vDimensions, tmp);
		
		// Rows are scanned until a match, an END marker, an unreadable marker or an unknown
		// marker.
		while (ret == null && !bBreak) {
			String ind = null;
			try {
			    ind = lPoint.getContentAsString().trim();
			    if ("end".equalsIgnoreCase(ind)) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                            context.tb.getLogger().log(Level.ERROR, "Hypercube not found in lookup table.");
                    }
			    	bBreak = true;
			    	break;
                }
			} catch (SheetPointAccessException e) {
			    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
			            context.tb.getLogger().log(Level.ERROR, "Unexpected cell content unreadable " + lPoint.toString() + " put end here if there are no more rows in the lookup table.");
			    }
			    bBreak = true;
			    break;
			}
			
			if (ind == null) continue;
			
			// Validates hypercube type.
			boolean bAll = true;
			// Only the letter decides matching: C and its -C, C-, !C and C! forms compare as
			// closed, O and its variants as open, against cls.closed.
			if ("C".equalsIgnoreCase(ind)) {
			} else if ("O".equalsIgnoreCase(ind)) {
			    bAll = false;
			} else if ("-C".equalsIgnoreCase(ind) || "C-".equalsIgnoreCase(ind) || "!C".equalsIgnoreCase(ind) || "C!".equalsIgnoreCase(ind)) {
			} else if ("-O".equalsIgnoreCase(ind) || "O-".equalsIgnoreCase(ind) || "!O".equalsIgnoreCase(ind) || "O!".equalsIgnoreCase(ind)) {
			    bAll = false;
			} else {
				bAll = false;
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                        context.tb.getLogger().log(Level.ERROR, "Unknown hypercube type:'" + ind + "' valid options are 'C'losed or 'O'pen for \"all\" and '!C' or '!O' for \"notAll\".");
                }
			    bBreak = true;
			    break;
			}
			
			// Check close property - skip if it don't matches.
			if (cls.closed != bAll) {
				lPoint.down();
				continue;
			}
	
			// Reads the dimension definitions and finds matches.
			ExcelSheetPoint lPointDims = lPoint.clone();
			try {
			    List<ClsDimAndMembers> dims = new LinkedList<ClsDimAndMembers>();
			    ExcelSheetPoint lp = readDimensionalDefinitionTable(context, dims, lPointDims, vDimensions);
			  
			    // A row with a different number of non-empty dimension cells cannot describe this
			    // hypercube and is skipped.
			    if (cls.dims.size() != dims.size()) {
					// This definition has a different number of dimensions 
					// hence it can't possibly match the hypercube .
					lPoint.down();
					continue;
			    }
			    
			    // Cheapest test.
			    boolean bMatully = true;
			    // Each row dimension must be in the hypercube's list; with equal counts and no
			    // duplicates this makes the sets equal in any order. getOrCreateDimension's cache
			    // returns equal objects for equal codes.
			    for (ClsDimAndMembers o:dims) {
			    	if (!cls.dims.contains(o)) {
			    		bMatully = false;
			    		break;
			    	}
			    }
			    if (!bMatully) {
			    	lPoint.down();
					continue;
			    }
			    
				// Obtains the hypercube.
			    lPointDims.setCol(lp.getCol());
			    lPointDims.right();
			    QName qName = context.tb.getQNameAtPoint(context, lPointDims, true);
			    if (qName == null) {
	                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
	                        context.tb.getLogger().log(Level.ERROR, "Unable to obtain a QName with the information at " + lPointDims.toString());
	                }
			    	return null;
				}
			    
			    // The QName must resolve to an item in the DTS; anything else is logged and null
			    // is returned.
			    XMLElementDefinition def = context.dts.getConcept(qName);
			    if (def instanceof XBRLItem) {
			    	ret = (XBRLItem) def;
			        return ret;
			    } else {
			        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
			                context.tb.getLogger().log(Level.ERROR, "Element " + qName.toString() + " is not an XBRL Item");
			        }
			        return null;
			    }
			    
			} catch (SheetPointAccessException e) {
			    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
			            context.tb.getLogger().log(Level.ERROR, "Cannot read cell content at " + lPointDims.toString());
			    }
			}
			
			lPoint.down();
		}
		
		return ret;
	}
	
	protected ClsDomain getMembers(GenerationContext context, String domain) {
		// domain is a sheet reference such as a cell name; a cached result is returned without
		// reading the sheet.
		ClsDomain ret = context.dpContext.cacheDomains.get(domain);
		if (ret != null) {
			return ret;
		}
		
		ExcelSheetPoint point = null;
		try {
			// An invalid reference is logged and returns null without caching.
			point = new ExcelSheetPoint(domain, context.wb);
		} catch (SheetPointException e2) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "Cannot access to data in cell: " + domain);
			}
			return ret;
		}

		// The stack holds the current chain of parents; its size equals the depth of the next
		// child.
		Stack<ClsMembers> stackClsMembers = new Stack<ClsMembers>();
		XMLFragment itemMember = null;
		try {
			// Per row: order cell, concept cell, indentation cell right of the concept, default
			// flag two right and usable flag three right of the concept.
			while (!"END".equalsIgnoreCase(point.getContentAsString())) {
				Double order = null;
				try {
					// An unreadable order cell gives a null order; a non-numeric one logs and
					// returns without caching.
					order = point.getContentAsDouble();
				} catch (SheetPointAccessException e) {
					order = null;
				} catch (NumberFormatException e1) {
				    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				            context.tb.getLogger().log(Level.ERROR, "The content of cell " + point.toString() + " must be a number or the token \"end\".");
				    }
					return ret;
				}

				// Moves from the order column to the concept column; the row's end moves it back.
				point.right();
				itemMember = context.tb.getConceptAtPoint(context.dts, point);
		
				// An empty concept ends the domain; the result read so far, if any, is cached.
				if (itemMember == null) {
					if (ret != null) {
						context.dpContext.cacheDomains.put(domain, ret);
					}
					return ret;
				}
				
				// A non-item concept makes a typed domain holding just that member; any explicit
				// members read before are discarded after an error is logged.
				if (!(itemMember instanceof XBRLItem)) {
					if (ret != null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR,
													"Domain cannot contain a mix of explicit and typed members:\n" +
													"Element at cell:" + point.toString() + " is not an XBRLItem and the domain already contains explicit members.");
						}
					}
					// A typed domain replaces ret, so a following item row adds to this typed
					// domain's member list.
					ret = new ClsDomain();
					ret.dimensionType = 2;
					ret.members = new LinkedList<ClsMembers>();
					ClsMembers cls = new ClsMembers();
					cls.item = itemMember;
					cls.order = order;
					ret.members.add(cls);
				} else {
					ClsMembers cls = new ClsMembers();
					cls.item = itemMember;
					cls.order = order;
					
					ExcelSheetPoint pt2 = point.clone();
					// A default flag before the domain exists is kept in xbrlDef and put on the
					// domain when its first root row creates it.
					boolean bDefault = pt2.right().right().getContentAsBoolean(false, false);
					XBRLItem xbrlDef=null;
					if(bDefault) {
						if (ret != null) {
							ret.def = (XBRLItem) cls.item;
						} else {
							xbrlDef = (XBRLItem) cls.item;
						}
					}
					cls.bUsable = true;
					// A false reading of the usable cell marks the member not usable, which later
					// adds usable="false" to its arc.
					if(!pt2.right().getContentAsBoolean(false, true, false, true)) {
						cls.bUsable = false;
					}
					
					
					// Here nesting uses absolute indentation, with 0 as the root, unlike
					// createDPDomain, which measures from the first row.
					short identation = point.clone().right().getStyle().getIndention();
					if (identation > 0 && stackClsMembers.size() == 0) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().log(Level.ERROR, "Dimension member starting cell error:" + point.toString() + " starting cell has identation and it must not have identation.");
						}
					}

					// Root rows restart the parent chain and become top-level members; the domain
					// is created on the first root row.
					if (identation == 0) {
						stackClsMembers.clear();
						stackClsMembers.add(cls);
						
						if (ret == null) {
							ret = new ClsDomain();
							ret.members = new LinkedList<ClsMembers>();
							ret.def = xbrlDef;
							ret.dimensionType = 1;
						}
						ret.members.add(cls);
						
					} else {
						// Pops until the stack size equals the indentation, so the top is the
						// parent. Example: stack [A, B, C] and indentation 1 pops to [A].
						if (identation < stackClsMembers.size()) {
							while (stackClsMembers.size() > identation) {
								stackClsMembers.pop();
							}
						}

						// Adds to head unless is the root node.
						stackClsMembers.peek().add(cls);
						if (identation == stackClsMembers.size()) {
							stackClsMembers.add(cls);
						}
					}		
				}
				
				// Next row, back to the order column.
				point.down();
				point.left();
			}
			// Reaching END returns the domain without storing it in cacheDomains; only the
			// empty-concept and read-failure exits cache.
			return ret;
		} catch (SheetPointAccessException e) {
			if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
				context.tb.getLogger().log(Level.ERROR, "Cannot access to data in cell: " + point + " maybe END is needed there.\n" + e.getMessage());
			}
			// A read failure is logged as a hint that END may be missing, and whatever was read is
			// cached and returned.
			if (ret != null) {
				context.dpContext.cacheDomains.put(domain, ret);
			}
			return ret;
		}
	}
	
    public XBRLAttribute[] checkTargetroleAttribute(GenerationContext context, XBRLRoleType pRTDefinitionSource, XBRLArcroleType rtIntf, XBRLAttribute[] atts, XMLFragment cnt) {
		// Returns the attributes, possibly without targetRole, for an arc of arcrole rtIntf from
		// cnt. A null array stays null.
		if (atts == null) return null;
		
        Collection<?> lsRt = null;
		XBRLAttribute target = null;
		List<XBRLAttribute> parts = new LinkedList<XBRLAttribute>();
		// Separates the targetRole attribute from the rest; if several exist, the last one wins
		// and the others are dropped.
		for(XBRLAttribute at:atts) {
			if (XDTProcessor.targetRole.equals(at.getNodeName())) {
				target = at;
			} else {
				parts.add(at);
			}
		}
		// Without a targetRole the original array is returned unchanged.
		if (target == null) {
			return atts;
		}

		String strRT = target.getStringValue();
		// A targetRole equal to the role of the link the arc lives in is redundant and is dropped.
		if (strRT.equals(pRTDefinitionSource.getRoleAndArcroleURI())) {
			return parts.toArray(new XBRLAttribute[0]);
		}
		
		
		// Uses the first role type registered for the target URI.
		lsRt = context.dts.getRoleType(strRT);
		XBRLRoleType rtTargett = (XBRLRoleType) lsRt.iterator().next();
		// The next arcrole in the chain, e.g. dimension-domain after hypercube-dimension, is what
		// cnt must have as outgoing relationships in the target role.
		String rtArcInManyToManyInterface = XDTProcessor.getConsecutiveArcroleType(rtIntf.getRoleAndArcroleURI());

		// Source of reversed relationship must be the source of the forward relationship - in this case a dimension.

		Iterator<?> itrLocFrom = cnt.getFromRelationships((XBRLArcroleType) context.dts.getArcroleType(rtArcInManyToManyInterface).iterator().next(), context.dts.getBase(DefinitionLinkbase.lbType, rtTargett));
		// The targetRole is kept only when cnt has such relationships in the target role's
		// definition base; otherwise it is dropped.
		if (itrLocFrom.hasNext()) {
			// If exists then validation is correct.
			parts.add(target);
		}
		
		return parts.toArray(new XBRLAttribute[0]);
	}
	
    
    // ------------------------------------------------------------------------------------------------------------------
    // Private Classes
    // ------------------------------------------------------------------------------------------------------------------
	private enum DPElementType {
		PRIMARY_ITEM,
		EXPLICIT_DIMENSION,
		TYPED_DIMENSION,
		DEFAULT_MEMBER,
		MEMBER, TYPED_DOMAIN;
		
		/**
		 * Matches the whole text case-insensitively; any other text, including surrounding spaces,
		 * gives null.
		 */
		public static DPElementType parse(String str) {
			if ("primary item".equalsIgnoreCase(str)) {
				return PRIMARY_ITEM;
			} else if ("explicit dimension".equalsIgnoreCase(str)) {
				return EXPLICIT_DIMENSION;
			} else if ("typed dimension".equalsIgnoreCase(str)) {
				return TYPED_DIMENSION;
			} else if ("default member".equalsIgnoreCase(str)) {
				return DEFAULT_MEMBER;
			} else if ("member".equalsIgnoreCase(str)) {
				return MEMBER;
			} else if ("typed domain".equalsIgnoreCase(str)) {
				return TYPED_DOMAIN;
			}
			return null;
		}
	};

	/**
	 * Anything with an id that findParent can match, either the table or one of its lines.
	 */
	private interface Linkable {
		String getId();
	}
	
	/**
	 * Lets a line report its parent's id; parent must be set, as every constructor call here does.
	 */
	private interface HasParent {
		String getParentId();
	}
	/**
	 * Tree of domain members; dimensionType 1 is explicit and 2 typed, def is the default member
	 * and vAttributes holds at most a targetRole.
	 */
	static class ClsDomain {
		List<ClsMembers> members = null;
		int dimensionType;
		XBRLItem def = null;
		XBRLAttribute[] vAttributes = null;
		
		/**
		 * Hash and equality use only def and members; dimensionType and vAttributes are ignored,
		 * so domains differing only in targetRole compare equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((def == null) ? 0 : def.hashCode());
			result = prime * result + ((members == null) ? 0 : members.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ClsDomain))
				return false;
			ClsDomain other = (ClsDomain) obj;
			if (def == null) {
				if (other.def != null)
					return false;
			} else if (!def.equals(other.def))
				return false;
			if (members == null) {
				if (other.members != null)
					return false;
			} else if (!members.equals(other.members))
				return false;
			return true;
		}
		
		/**
		 * Depth-first search over all top-level members and their subtrees.
		 */
		public boolean containsMember(XBRLItem item) {
			for (ClsMembers c:members) {
				if (c.containsMember(item)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * A member node that is itself the list of its children, so adding a child is a plain add on
	 * the node.
	 */
	static class ClsMembers extends LinkedList<ClsMembers> {
		private static final long serialVersionUID = -8121295864534025954L;
		XMLFragment item;
		boolean bUsable = true;
		Double order = null;
		
		/**
		 * The hash includes the children through the list hash, so it changes whenever a child is
		 * added.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + (bUsable ? 1231 : 1237);
			result = prime * result + ((item == null) ? 0 : item.hashCode());
			return result;
		}

		/**
		 * Equality needs equal children lists, equal usable flag and equal item; order is ignored.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!super.equals(obj))
				return false;
			if (!(obj instanceof ClsMembers))
				return false;
			ClsMembers other = (ClsMembers) obj;
			if (bUsable != other.bUsable)
				return false;
			if (item == null) {
				if (other.item != null)
					return false;
			} else if (!item.equals(other.item))
				return false;
			return true;
		}
		
		/**
		 * Depth-first check of this node and all its descendants; item must be non-null.
		 */
		public boolean containsMember(XBRLItem item) {
			if (this.item.equals(item)) {
				return true;
			}
			for(ClsMembers c:this) {
				if (c.containsMember(item)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Pairs a dimension item with its domain; cached by getOrCreateDimension and compared in
	 * lookup tables and hypercube keys.
	 */
	static class ClsDimAndMembers {
		XBRLItem dim = null;
		ClsDomain dom = null;
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((dim == null) ? 0 : dim.hashCode());
			result = prime * result + ((dom == null) ? 0 : dom.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ClsDimAndMembers))
				return false;
			ClsDimAndMembers other = (ClsDimAndMembers) obj;
			if (dim == null) {
				if (other.dim != null)
					return false;
			} else if (!dim.equals(other.dim))
				return false;
			if (dom == null) {
				if (other.dom != null)
					return false;
			} else if (!dom.equals(other.dom))
				return false;
			return true;
		}
	}
	
	/**
	 * Cache key for dimension uses: the dimension with its domain plus the final target role,
	 * which may be null.
	 */
	static class PackClsDimAndMembersAndRole {
		ClsDimAndMembers dim;
		String role;
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((dim == null) ? 0 : dim.hashCode());
			result = prime * result + ((role == null) ? 0 : role.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof PackClsDimAndMembersAndRole))
				return false;
			PackClsDimAndMembersAndRole other = (PackClsDimAndMembersAndRole) obj;
			if (dim == null) {
				if (other.dim != null)
					return false;
			} else if (!dim.equals(other.dim))
				return false;
			if (role == null) {
				if (other.role != null)
					return false;
			} else if (!role.equals(other.role))
				return false;
			return true;
		}
	}

	/**
	 * The dimension-domain arcs written for one dimension, with the targetRole to put on the
	 * hypercube-dimension arc when one is needed.
	 */
	static class ClsDimUse {
		XBRLItem domainHead;
		List<ClsMembers> members;
		XBRLAttribute[] vAttributes = null;
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((domainHead == null) ? 0 : domainHead.hashCode());
			result = prime * result
					+ ((members == null) ? 0 : members.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ClsDimUse))
				return false;
			ClsDimUse other = (ClsDimUse) obj;
			if (domainHead == null) {
				if (other.domainHead != null)
					return false;
			} else if (!domainHead.equals(other.domainHead))
				return false;
			if (members == null) {
				if (other.members != null)
					return false;
			} else if (!members.equals(other.members))
				return false;
			return true;
		}
	}

	/**
	 * A hypercube with its dimensions; dims, closed and role form the cache key while hypercube
	 * and vAttributes are filled in after caching.
	 */
	static class ClsHypercube {
		XBRLItem hypercube;
		List<ClsDimAndMembers> dims;
		boolean closed;
		String role;
		XBRLAttribute[] vAttributes = null;
		
		/**
		 * dims is a list, so the same dimensions in another order give a different key.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((dims == null) ? 0 : dims.hashCode());
			result = prime * result + (closed ? 1231 : 1237);
			result = prime * result + ((role == null) ? 0 : role.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ClsHypercube))
				return false;
			ClsHypercube other = (ClsHypercube) obj;
			if (dims == null) {
				if (other.dims != null)
					return false;
			} else if (!dims.equals(other.dims))
				return false;
			if (closed != other.closed)
				return false;
			if (role == null) {
				if (other.role != null)
					return false;
			} else if (!role.equals(other.role))
				return false;
			return true;
		}
	}
	
	/**
	 * Key for arcs already written in one getOrCreateHypercube call.
	 */
	private static class KeyHcDim {
		XBRLItem hypercube;
		XBRLItem dimension;
		XBRLAttribute[] vAt;
		
		/**
		 * Arrays.hashCode and Arrays.equals compare the attribute arrays element by element, and
		 * two null arrays are equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((dimension == null) ? 0 : dimension.hashCode());
			result = prime * result
					+ ((hypercube == null) ? 0 : hypercube.hashCode());
			result = prime * result + Arrays.hashCode(vAt);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof KeyHcDim))
				return false;
			KeyHcDim other = (KeyHcDim) obj;
			if (dimension == null) {
				if (other.dimension != null)
					return false;
			} else if (!dimension.equals(other.dimension))
				return false;
			if (hypercube == null) {
				if (other.hypercube != null)
					return false;
			} else if (!hypercube.equals(other.hypercube))
				return false;
			// Element-wise comparison relies on XBRLAttribute equality.
			if (!Arrays.equals(vAt, other.vAt))
				return false;
			return true;
		}
	}
	
	/**
	 * Whether a table coordinate names an explicit member QName or a typed value.
	 */
	enum DimType {
		TYPED, EXPLICIT
	};
	
	/**
	 * A rendering table: z, y and x axes as trees of lines, plus cells marked not reportable.
	 * addHead, addRow, addColumn and addOpenColumn fill it and buildTable writes it into
	 * context.exlb.
	 */
	static class ClsDPTable implements Linkable {
		// The ids are for the table, z, x, y.
		String id;

		/**
		 * Top-level lines of each axis; deeper lines hang from their parent's children list.
		 */
		List<ClsDpLine> zAxis = new LinkedList<ClsDpLine>();
		List<ClsDpLine> xAxis = new LinkedList<ClsDpLine>();
		List<ClsDpLine> yAxis = new LinkedList<ClsDpLine>();
		/**
		 * Filled by addNotReportableCell and emitted last by buildTable.
		 */
		List<Cell> vNotReportable = new LinkedList<ClsDPTable.Cell>();
		
		/**
		 * Inner classes are not static, so they can reach the enclosing table's members.
		 */
		class DimValuePair {
			DimType type;
			QName dimension;
			QName value;
		}
		
		/**
		 * A not-reportable intersection of one row line and one column line.
		 */
		class Cell {
			String id;
			ClsDpLine row;
			ClsDpLine column;
			
			XBRLResource res = null;
			
			/**
			 * Built once and then reused, so repeated calls return the same resource.
			 */
			public XBRLResource getResource(GenerationContext context) {
				if (res != null) return res;
				
				// The cell resource goes into the current extended link and points at its row and
				// column through child arcs.
				res = new XBRLResource(context.exlb,
						new QName(RS_REND_NS, "cell", "xr"), true);
				try {
					if (id != null) {
						res.setId(id);
					}
				} catch (XBRLInconsistentDTSException e1) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().error("Can't set the id for resource '" + ClsDPTable.this.getId() + "' "
								+ e1.getMessage());
					}
				}

				DTSContainer container = context.dts;
				XMLFragment frag = new XMLFragment(container);
				frag.setNodeName(new QName(RS_REND_NS, "rowArc", "xr"));
				// The row and column resources are created here if they do not exist yet.
				confArcTo(context, frag, row);
				res.addChild(frag);

				frag = new XMLFragment(container);
				frag.setNodeName(new QName(RS_REND_NS, "columnArc", "xr"));
				confArcTo(context, frag, column);
				res.addChild(frag);
				
				return res;
			}
			
			/**
			 * Links by the xlink label of the line's resource, with a fixed cell-participant
			 * arcrole.
			 */
			private void confArcTo(GenerationContext context, XMLFragment frag, ClsDpLine dpLine) {
				frag.addAttribute(new QName("http://www.w3.org/1999/xlink", "type", "xlink"), "arc");
				frag.addAttribute(new QName("http://www.w3.org/1999/xlink", "to", "xlink"), dpLine.getResource(context).getLabel());
				frag.addAttribute(new QName("http://www.w3.org/1999/xlink", "arcrole", "xlink"), "http://www.xbrl4.org/arcrole/2011/cell-participant");
			}
		}
		
		/**
		 * One header line of an axis, either closed (fixed coordinates) or open (a dimension
		 * filled at reporting time).
		 */
		class ClsDpLine implements Linkable, HasParent {
			// The ids are for the header nodes, they serve no purpose other than
			// the primary item.
			String id;
			/**
			 * A null order leaves both the attribute and the arc order unset.
			 */
			Double order;
			Boolean bAbstract;

			// Primary item.
			QName name;

			// Time reference.
			String instant;
			/**
			 * Offset of the time reference, written as an integer attribute.
			 */
			BigInteger offset;

			// The tuple has 3 components per dimension, type (typed | explicit),
			// dimension, value.
			List<DimValuePair> dimAndValuePairs = new LinkedList<DimValuePair>();

			/**
			 * Either the table itself, for top-level lines, or another line.
			 */
			Linkable parent;
			String aligment;
			XBRLResource res = null;

			List<ClsDpLine> children = new LinkedList<ClsDpLine>();
			
			/**
			 * Only true adds a title attribute on the arc to this line.
			 */
			Boolean isTitle;
			
			// Open axis coordinate data.
			Boolean bIsOpen = false;
			/**
			 * Open lines only: marks the coordinate as a key through key="true".
			 */
			Boolean bIsKey = false;
			QName dimension;
			List<QName> dimensionMembers = null;

			/**
			 * Everything except id and parent is set by the add methods after construction.
			 */
			ClsDpLine(String id, Linkable parent) {
				this.id = id;
				this.parent = parent;
			}

			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getParentId() {
				return parent.getId();
			}

			/**
			 * Built once; later calls return the cached resource.
			 */
			public XBRLResource getResource(GenerationContext context) {
				if (res != null)
					return res;
				
				// Open lines become openAxisCoord resources and closed lines axisCoord resources,
				// in different namespaces.
				if (bIsOpen) {
					res = new XBRLResource(context.exlb,
							new QName(RS_REND_NS, "openAxisCoord", "xr"), true);
				} else {
					res = new XBRLResource(context.exlb,
							new QName(REND_NS, "axisCoord", "rend"), true);
				}
				try {
					res.setId(getId());
				} catch (XBRLInconsistentDTSException e1) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().error("Can't set the id for resource '" + getId() + "' "
								+ e1.getMessage());
					}
					return null;
				}

				DTSContainer cont = context.dts;

				// A dimension not found in the DTS gives an open coordinate without a dimension
				// child.
				if (bIsOpen) {
					XMLFragment dimDeff = cont.getConcept(dimension);
					if (dimDeff != null) {
						XMLFragment frag = null;
						
						// A typedDomainRef attribute marks a typed dimension, which needs no
						// member list.
						Object x = dimDeff.getAttribute(XDTProcessor.typedDomainRefQName);
						if (x != null) {
							frag = new XMLFragment(cont);
							frag.setNodeName(new QName(RS_REND_NS, "typedDimCoord", "xr"));
						} else {
							frag = new XMLFragment(cont);
							frag.setNodeName(new QName(RS_REND_NS, "explicitDimCoord", "xr"));
							// An explicit open dimension needs at least one member; without one
							// the problem is logged and null returned.
							if (dimensionMembers == null || dimensionMembers.size() < 1) {
								if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
									context.tb.getLogger().error("Explicit dimension '" + dimension + "' has no members list. At least one member is required.");
								}
								return null;
							}
							for(QName member:dimensionMembers) {
								XMLFragment memFrag = new XMLFragment(cont);
								memFrag.setNodeName(new QName(RS_REND_NS, "member", "xr"));
								memFrag.setValue(XMLTools.qnameValue(member));
								frag.addChild(memFrag);
							}
						}
						// The dimension attribute is written on both typed and explicit forms.
						frag.addAttribute("dimension", XMLTools.qnameValue(dimension));
						
						if (bIsKey) {
							frag.addAttribute("key", BooleanValue.TRUE);
						}
						res.addChild(frag);
					}
				} else {
					// Only an explicit true writes abstract="true".
					if (bAbstract != null && bAbstract == true) {
						res.addAttribute("abstract", "true");
					}

					////////////////////////////////////////////////
					if (name != null) {
						XMLFragment frag = new XMLFragment(cont);
						frag.setNodeName(new QName(REND_NS,	"primaryItem", "rend"));
						frag.addAttribute("name", name);
						res.addChild(frag);
					}

					// The time reference is written when either instant or offset is set, each as
					// its own attribute.
					if (instant != null || offset != null) {
						XMLFragment frag = new XMLFragment(cont);
						frag.setNodeName(new QName(REND_NS, "timeReference", "rend"));
						if (instant != null) {
							frag.addAttribute("instant", instant);
						}
						if (offset != null) {
							frag.addAttribute("offset", IntegerValue.makeIntegerValue(offset));
						}
						res.addChild(frag);
					}

					// Explicit coordinates are written before typed ones, whatever order the pairs
					// were added in.
					for (DimValuePair p : dimAndValuePairs) {
						if (p.type == DimType.EXPLICIT) {
							XMLFragment frag = new XMLFragment(cont);
							frag.addAttribute("dimension", p.dimension);
							frag.setNodeName(new QName(REND_NS, "explicitDimCoord", "rend"));
							if (p.value != null) {
								frag.addAttribute("value", p.value);
								res.addChild(frag);
							}
						}
					}

					// Pairs without a value are skipped here as above, so they leave no trace in
					// the resource.
					for (DimValuePair p : dimAndValuePairs) {
						if (p.type == DimType.TYPED) {
							XMLFragment frag = new XMLFragment(cont);
							frag.addAttribute("dimension", p.dimension);
							frag.setNodeName(new QName(REND_NS, "typedDimCoord", "rend"));
							if (p.value != null) {
								// Typed values are stored as a QName with only a local part and
								// are written back as that text.
								frag.addAttribute("value", p.value.getLocalPart());
								res.addChild(frag);
							}
						}
					}
				}
				
				return res;
			}
		}

		// ---------------------------------------------------------------------------------------------------------
		//
		// ---------------------------------------------------------------------------------------------------------
		ClsDPTable(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		
		/**
		 * Adds a z-axis line under parentId, which is either the table id or the id of an existing
		 * z-axis line.
		 */
		public void addHead(GenerationContext context, String cellStyleId, Double order, Boolean bAbstract,
				ExcelSheetPoint pt, String instant, BigInteger offset, String dimAndVal, String parentId, String strAligment, Boolean isTitle,
				DTSContainer cont2, Workbook wb, Map<String, ClsDomain> cacheDomains) {
			// An unknown parent is logged and the line is dropped.
			Linkable parent = findParent(this, parentId, zAxis);
			if (parent == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
					context.tb.getLogger().error("Can't find element with id '" + parentId + "' element ignored.");
				}
				return;
			}

			ClsDpLine e = new ClsDpLine(cellStyleId, parent);
			e.order = order;
			e.bAbstract = bAbstract;
			e.name = null;
			e.instant = instant;
			e.offset = offset;
			e.aligment = strAligment;
			e.isTitle = isTitle;

			// The primary item is optional; an unreadable or non-element cell leaves name null.
			if (pt != null) {
				try {
					XMLFragment el = context.tb.getConceptAtPoint(cont2, pt);
					if (el instanceof XMLElementDefinition) {
						e.name = ((XMLElementDefinition) el).getQName();
					}
				} catch (SheetPointAccessException e2) {
					e.name = null;
				}
			}

			// dimAndVal is a comma-separated list of coordinates.
			if (dimAndVal != null) {
				processDimenionAndValuePairs(context, e, dimAndVal, cont2, wb, cacheDomains);
			}

			// Lines under the table are top-level; others go into their parent's children.
			if (parent == this) {
				zAxis.add(e);
			} else {
				((ClsDpLine) parent).children.add(e);
			}
		}
		
		/**
		 * Each comma-separated token is either dimensionRef=valueRef (two sheet references) or a
		 * domain code whose domain has one dimension with exactly one member.
		 */
		private void processDimenionAndValuePairs(GenerationContext context, ClsDpLine e, String cmd, DTSContainer cont2, Workbook wb, Map<String, ClsDomain> cacheDomains) {
			StringTokenizer dimAndValueTokenizer = new StringTokenizer(cmd, ",");
			while(dimAndValueTokenizer.hasMoreTokens()) {
				String pairStr = dimAndValueTokenizer.nextToken().trim();
				if (!pairStr.isEmpty()) {
					// A token without '=' is tried as a cached domain code before being reported
					// as malformed.
					int index1 = pairStr.indexOf('=');
					if (index1 < 0) {
						// It might be a domain reference with only one dimension and single member in it.
						ClsDomain dom = cacheDomains.get(pairStr);
						if (dom != null) {
							boolean bLogError = false;
							// The domain must hold one top-level node (the dimension), which has
							// one child with no children (the member). Example: dimension D
							// indented with a single member M gives the pair D=M.
							if (dom.members.size() == 1) {
								ClsMembers dimCls = dom.members.get(0);
								XMLElementDefinition xbrlDim = (XMLElementDefinition) dimCls.item;
								if (dimCls.size() == 1) {
									// No open dimensions.
									ClsMembers domMemberCls = dimCls.get(0);
									if (!domMemberCls.isEmpty()) {
										bLogError = true;
									} else {
										XMLElementDefinition xbrlDomainMember = (XMLElementDefinition) domMemberCls.item;
										DimValuePair p = new DimValuePair();
										p.type = DimType.EXPLICIT;
										p.dimension = xbrlDim.getQName();
										p.value = xbrlDomainMember.getQName();
										e.dimAndValuePairs.add(p);
									}
								} else {
									bLogError = true;
								}
							} else {
								bLogError = true;
							}
							if (bLogError) {
								if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
									context.tb.getLogger().error("Can't process dimension and value pair " + pairStr + " invalid format. The referenced domain contains no members or more than one member.");
								}
							}
							continue;
						}
						
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().error("Can't process dimension and value pair " + pairStr + " invalid format. The righ format is two sheet points " +
									"separated by the equal sign (dimensionSheetPoint=valueSheetPoint) or" +
									" a domain name of a single dimension and a single member.");
						}
						continue;
					}
					// Text on each side of the first '=' is trimmed; an empty value side keeps the
					// pair with a null value.
					String strDimSheetPoint = pairStr.substring(0, index1).trim();
					String strValSheetPoint = pairStr.substring(index1+1).trim();
					
					// Without xbrldt:dimensionItem in the DTS, the Dimensions taxonomy is not
					// imported and the pair is skipped.
					XMLElementDefinition dimItem = cont2.getConcept(XDTProcessor.dimensionItemQName);
					if (dimItem == null) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().error("Can't process dimension referenced by " + strDimSheetPoint + " the target taxonomy does not import the XBRL Dimensions taxonomy schema.");
						}
						continue;
					}
					
					try {
						XMLElementDefinition dimension = (XMLElementDefinition) context.tb.getConceptAtPoint(cont2, new ExcelSheetPoint(strDimSheetPoint, wb));
						if (dimension == null) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
								context.tb.getLogger().error("Can't process dimension referenced by " + strDimSheetPoint + " element not found!.");
							}
							continue;
						}
						// Concepts that fail the substitution group test against dimensionItem are
						// rejected.
						if (!dimItem.isInSubstitutionGroup(dimension)) {
							if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
								context.tb.getLogger().error("Can't process dimension referenced by " + strDimSheetPoint + " the target element is not a dimension.");
							}	
							continue;
						}
						
						// Check if it's a typed dimension.
						boolean bTyped = dimension.getAttribute(XDTProcessor.typedDomainRefQName) != null;
						// A typedDomainRef attribute marks the dimension as typed; otherwise it is
						// explicit.
						DimValuePair p = new DimValuePair();
						p.dimension = dimension.getQName();
						if (bTyped) {
							p.type = DimType.TYPED;
							// For typed dimensions the value text is kept as is, not looked up as
							// a concept.
							p.value = strValSheetPoint.length() == 0 ? null: new QName(strValSheetPoint);
						} else {
							p.type = DimType.EXPLICIT;
							if (strValSheetPoint.length() == 0) {
								p.value = null;
							} else {
								// For explicit dimensions the value side is another sheet
								// reference that must resolve to a concept; if not, the pair is
								// dropped.
								XMLElementDefinition domainMember = (XMLElementDefinition) context.tb.getConceptAtPoint(cont2, new ExcelSheetPoint(strValSheetPoint, wb));
								if (domainMember == null) {
									if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
										context.tb.getLogger().error("Can't find dimension value element for " + strValSheetPoint + ".");
									}
									p = null;
								} else {
									p.value = domainMember.getQName();
								}
							}
						}
						
						if (p != null) {
							e.dimAndValuePairs.add(p);
						}
					} catch (SheetPointException e1) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
							context.tb.getLogger().error("Can't process dimension referenced by '" + strDimSheetPoint + "'. Error is " + e1.getMessage());
						}
					}
				}
			}
		}

		/**
		 * Depth-first preorder search starting with current; the first node whose id equals
		 * parentId wins, so duplicate ids resolve to the earliest match.
		 */
		private Linkable findParent(Linkable current, String parentId, List<ClsDpLine> els) {
			if (current.getId().equals(parentId)) {
				return current;
			}
			for (ClsDpLine e : els) {
				Linkable tmp = findParent(e, parentId, e.children);
				if (tmp != null) {
					return tmp;
				}
			}
			return null;
		}

		/**
		 * Records a cell at the intersection of a y-axis line and an x-axis line, both found by
		 * id.
		 */
		public void addNotReportableCell(GenerationContext context, String notReportableId, String rowId, String columnId) {
			Cell c = new Cell();
			c.id = notReportableId;
			
			// Searching from the table means rowId may match the table itself, which the
			// instanceof check then rejects.
			Linkable row = findParent(this, rowId, yAxis);
			if (row == null) {
				String msg = "Can't find row with id '" + rowId + "' element ignored.";
				if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
					context.tb.getLogger().error(msg);
				}
				return;
			}
			if (!(row instanceof ClsDpLine)) {
				String msg = "Can't find row with id '" + rowId + "' not a row instance.";
				if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
					context.tb.getLogger().error(msg);
				}
				return;
			}
			c.row = (ClsDpLine) row;
			
			// Columns are searched only in the x axis, rows only in the y axis.
			Linkable column = findParent(this, columnId, xAxis);
			if (column == null) {
				String msg = "Can't find column with id '" + columnId + "' element ignored.";
				if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
					context.tb.getLogger().error(msg);
				}
				return;
			}
			if (!(column instanceof ClsDpLine)) {
				String msg = "Can't find column with id '" + columnId + "' not a column instance.";
				if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
					context.tb.getLogger().error(msg);
				}
				return;
			}
			c.column = (ClsDpLine) column;
			
			vNotReportable.add(c);
		}	
		
		/**
		 * Same steps as addHead, for the x axis.
		 */
		public void addColumn(GenerationContext context, String cellStyleId, Double order, Boolean bAbstract,
				ExcelSheetPoint pt, String instant, BigInteger offset, String dimAndValue, String parentId, String strAligment, Boolean isTitle,
				DTSContainer cont2, Workbook wb, Map<String, ClsDomain> cacheDomains) {
			// Only x-axis lines, or the table itself, can be parents of a column.
			Linkable parent = findParent(this, parentId, xAxis);
			if (parent == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().error("Can't find element with id '" + parentId + "' element ignored.");
				}
				return;
			}

			ClsDpLine e = new ClsDpLine(cellStyleId, parent);
			e.order = order;
			e.bAbstract = bAbstract;
			e.name = null;
			e.instant = instant;
			e.offset = offset;
			e.aligment = strAligment;
			e.isTitle = isTitle;
			
			if (pt != null) {
				try {
					XMLFragment el = context.tb.getConceptAtPoint(cont2, pt);
					if (el instanceof XMLElementDefinition) {
						e.name = ((XMLElementDefinition) el).getQName();
					}
				} catch (SheetPointAccessException e2) {
					e.name = null;
				}
			}
			
			if (dimAndValue != null) {
				processDimenionAndValuePairs(context, e, dimAndValue, cont2, wb, cacheDomains);
			}

			if (parent == this) {
				xAxis.add(e);
			} else {
				((ClsDpLine) parent).children.add(e);
			}
		}
		
		/**
		 * Adds an open x-axis line for the dimension at the dimension point, optionally listing
		 * allowed members read downward from pt.
		 */
		public void addOpenColumn(GenerationContext context, String cellStyleId, Double order, ExcelSheetPoint pt, ExcelSheetPoint dimension, String parentId, Boolean isKey,
				DTSContainer cont2, Workbook wb, Map<String, ClsDomain> cacheDomains) {
			Linkable parent = findParent(this, parentId, xAxis);
			if (parent == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().error("Can't find element with id '" + parentId + "' element ignored.");
				}
				return;
			}

			ClsDpLine e = new ClsDpLine(cellStyleId, parent);
			e.bIsOpen = true;
			e.order = order;
			e.bAbstract = false;
			
			// An unreadable dimension cell drops the line; a non-element concept leaves the
			// dimension null.
			try {
				XMLFragment el = context.tb.getConceptAtPoint(cont2, dimension);
				if (el instanceof XMLElementDefinition) {
					e.dimension = ((XMLElementDefinition) el).getQName();
				}
			} catch (SheetPointAccessException e2) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
					context.tb.getLogger().error("Can't find dimension referenced at '" + dimension + "' element ignored. Error is " + e2.getMessage());
				}
				return;
			}
			
			// Members are read down the column until a cell gives no concept or cannot be read;
			// the caller's pt is moved while doing so.
			if (pt != null) {
				e.dimensionMembers = new LinkedList<QName>();
				XMLFragment el = null;
				try {
					do {
						el = context.tb.getConceptAtPoint(cont2, pt);
						if (el instanceof XMLElementDefinition) {
							e.dimensionMembers.add(((XMLElementDefinition) el).getQName());
						}
						pt.down();
					} while (el != null);
				} catch (SheetPointAccessException e2) {
				}
			}
			
			// isKey is stored as given, so a null makes bIsKey null.
			e.bIsKey = isKey;
			
			if (parent == this) {
				xAxis.add(e);
			} else {
				((ClsDpLine) parent).children.add(e);
			}
		}
		
		
		/**
		 * Same steps as addHead, for the y axis.
		 */
		public void addRow(GenerationContext context, String cellStyleId, Double order, Boolean bAbstract,
				ExcelSheetPoint pt, String instant, BigInteger offset, String dimAndValue, String parentId,  String strAligment, Boolean isTitle,
				DTSContainer cont2, Workbook wb, Map<String, ClsDomain> cacheDomains) {
			Linkable parent = findParent(this, parentId, yAxis);
			if (parent == null) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
					context.tb.getLogger().error("Can't find element with id '" + parentId + "' element ignored.");
				}
				return;
			}

			ClsDpLine e = new ClsDpLine(cellStyleId, parent);
			e.order = order;
			e.bAbstract = bAbstract;
			e.name = null;
			e.instant = instant;
			e.offset = offset;
			e.aligment = strAligment;
			e.isTitle = isTitle;
			
			if (pt != null) {
				try {
					XMLFragment el = context.tb.getConceptAtPoint(cont2, pt);
					if (el instanceof XMLElementDefinition) {
						e.name = ((XMLElementDefinition) el).getQName();
					}
				} catch (SheetPointAccessException e2) {
					e.name = null;
				}
			}
			
			if (dimAndValue != null) {
				processDimenionAndValuePairs(context, e, dimAndValue, cont2, wb, cacheDomains);
			}

			if (parent == this) {
				yAxis.add(e);
			} else {
				((ClsDpLine) parent).children.add(e);
			}
		}

		////////////////////////////////////////////////////////////////////////////////////////////

		public void buildTable(GenerationContext context) {
			// The table resource goes into the current extended link; an id failure is logged and
			// building continues.
			XBRLResource tableRes = new XBRLResource(context.exlb,
					new QName(REND_NS, "table", "rend"), true);
			try {
				tableRes.setId(getId());
			} catch (XBRLInconsistentDTSException e1) {
				if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
						context.tb.getLogger().error("Can't set the id for resource '" + getId() + "' "
								+ e1.getMessage());
				}
			}

			// Axes are emitted z, then y, then x; each top-level line gets an axisArc from the
			// table and then its subtree.
			if (!zAxis.isEmpty()) {
				XBRLArcroleType axisRole = getTableAxisArcrole(context);
				for (ClsDpLine e : zAxis) {
					XBRLResource axis = e.getResource(context);
					if (axis == null) {
						continue;
					}
					List<XBRLAttribute> parts = new LinkedList<XBRLAttribute>();
					parts.add(new XBRLAttribute(new QName("axisType"), "zAxis"));
					if (e.order != null) {
						try {
							parts.add(new XBRLAttribute(new QName(RS_REND_NS, "order", "xr"), new DecimalValue(
											e.order.doubleValue())));
						} catch (ValidationException e1) {
						}
					}
					// "right" is the default position and is not written.
					if (e.aligment != null && !"right".equals(e.aligment)) {
						parts.add(new XBRLAttribute(new QName(RS_REND_NS, "position", "xr"), e.aligment));
					}
					try {
						XBRLAttribute[] ats = new XBRLAttribute[parts.size()];
						ats = parts.toArray(ats);
						XBRLRelationship rel = new XBRLRelationship(context.exlb,
								new QName(REND_NS, "axisArc", "rend"),
								tableRes, axis, axisRole, ats, true);
						// The arc order mirrors the order attribute written above.
						rel.setOrder(e.order);
					} catch (XBRLValidationException e1) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
							context.tb.getLogger().error(
									"Can't add axisArc relationship "
											+ e1.getMessage());
						}
					}
					processAxisCoords(context, e, axis);
				}
			}

			// Same steps as the z axis, for rows.
			if (!yAxis.isEmpty()) {
				XBRLArcroleType axisRole = getTableAxisArcrole(context);
				for (ClsDpLine e : yAxis) {
					XBRLResource axis = e.getResource(context);
					List<XBRLAttribute> parts = new LinkedList<XBRLAttribute>();
					parts.add(new XBRLAttribute(new QName("axisType"), "yAxis"));
					if (e.order != null) {
						try {
							parts.add(new XBRLAttribute(new QName(RS_REND_NS, "order", "xr"), new DecimalValue(
											e.order.doubleValue())));
						} catch (ValidationException e1) {
						}
					}
					if (e.aligment != null && !"right".equals(e.aligment)) {
						parts.add(new XBRLAttribute(new QName(RS_REND_NS, "position", "xr"), e.aligment));
					}
					try {
						XBRLAttribute[] ats = new XBRLAttribute[parts.size()];
						ats = parts.toArray(ats);
						XBRLRelationship rel = new XBRLRelationship(context.exlb,
								new QName(REND_NS, "axisArc", "rend"),
								tableRes, axis, axisRole, ats, true);
						rel.setOrder(e.order);
					} catch (XBRLValidationException e1) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
							context.tb.getLogger().error(
									"Can't add axisArc relationship "
											+ e1.getMessage());
						}
					}
					processAxisCoords(context, e, axis);
				}
			}

			// Same steps, for columns.
			if (xAxis.size() > 0) {
				XBRLArcroleType axisRole = getTableAxisArcrole(context);
				for (ClsDpLine e : xAxis) {
					XBRLResource axis = e.getResource(context);
					if (axis == null) {
						continue;
					}

					List<XBRLAttribute> parts = new LinkedList<XBRLAttribute>();
					parts.add(new XBRLAttribute(new QName("axisType"), "xAxis"));
					if (e.order != null) {
						try {
							parts.add(new XBRLAttribute(new QName(RS_REND_NS, "order", "xr"), new DecimalValue(
											e.order.doubleValue())));
						} catch (ValidationException e1) {
						}
					}
					if (e.aligment != null && !"right".equals(e.aligment)) {
						parts.add(new XBRLAttribute(new QName(RS_REND_NS, "position", "xr"), e.aligment));
					}
					try {
						XBRLAttribute[] ats = new XBRLAttribute[parts.size()];
						ats = parts.toArray(ats);
						XBRLRelationship rel = new XBRLRelationship(context.exlb,
								new QName(REND_NS, "axisArc", "rend"),
								tableRes, axis, axisRole, ats, true);
						rel.setOrder(e.order);
					} catch (XBRLValidationException e1) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
							context.tb.getLogger().error( "Can't add axisArc relationship " + e1.getMessage());
						}
					}

					processAxisCoords(context, e, axis);
				}
			}
			
			// Not-reportable cells get arcs in insertion order with orders 0, 1, 2 and so on.
			if (vNotReportable.size() > 0) {
				XBRLArcroleType arcrole = getTableUnreportableCellArcrole(context);
				// Boxed Double; += creates a new value for each cell.
				Double order = 0.0;
				for (Cell c:vNotReportable) {
					XBRLResource res = c.getResource(context);
					try {
						XBRLRelationship rel = new XBRLRelationship(context.exlb, GenericLinkbase.standard_arc, tableRes, res, arcrole, null, true);
						rel.setOrder(order);
					} catch (XBRLValidationException e1) {
						if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
							context.tb.getLogger().error("Can't add relationship " + e1.getMessage());
						}
					}
					order += 1;
				}
			}
		}

		/**
		 * Writes, depth first, an arc from each line's resource to each child's resource and then
		 * recurses into the child.
		 */
		private void processAxisCoords(GenerationContext context, ClsDpLine e, XBRLResource axisCoordResource) {
			for (ClsDpLine child : e.children) {
				XBRLResource res = child.getResource(context);
				if (res == null) {
					continue;
				}
				XBRLArcroleType arcrole = getAxisMemberArcrole(context);

				XBRLRelationship rel = null;
				try {
					XBRLAttribute[] ats = null;
					// Attributes are counted first so the array is exactly as long as the
					// attributes written.
					int totalPairs = 0;
					// Aligment.
					boolean bAligement = (child.aligment != null && !"right".equalsIgnoreCase(child.aligment));
					if (bAligement)
						totalPairs++;

					// Order.
					boolean bOrder = child.order != null;
					if (bOrder)
						totalPairs++;
					
					// isTitle.
					boolean bTitle = (child.isTitle != null && child.isTitle == true);
					if (bTitle)
						totalPairs++;
					
					// Sum them all up..
					if (totalPairs > 0) {
						// totalPairs is reused as the write index.
						ats = new XBRLAttribute[totalPairs];
						totalPairs = 0;
					
						//Aligment
						if (bAligement && ats != null) {
							ats[totalPairs++] = new XBRLAttribute(new QName(RS_REND_NS, "position", "xr"), child.aligment);
						}

						// Order
						if (bOrder && ats != null) {
							try {
								ats[totalPairs++] = new XBRLAttribute(new QName(RS_REND_NS, "order", "xr"), new DecimalValue(child.order.doubleValue()));
							} catch (ValidationException e1) {
								if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
									context.tb.getLogger().error("Invalid number for order attribute " + e1.getMessage() + " value is " + child.order);
								}
								// An order that DecimalValue rejects drops all attributes, not
								// just the order.
								ats = null;
							}
						}
						
						//isTitle
						if (bTitle && ats != null) {
							ats[totalPairs++] = new XBRLAttribute(new QName(RS_REND_NS, "title", "xr"), BooleanValue.get(child.isTitle));
						}
					}
					
					// Child links use the generic arc element, unlike the axisArc used for
					// top-level lines.
					rel = new XBRLRelationship(context.exlb, new QName("http://xbrl.org/2008/generic", "arc", "gen"), axisCoordResource, res, arcrole, ats, true);
					rel.setOrder(child.order);
				} catch (XBRLValidationException e1) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
						context.tb.getLogger().error("Can't add axisArc relationship " + e1.getMessage());
					}
				}
				// Recursion follows the child's own children.
				processAxisCoords(context, child, res);
			}
		}

		private XBRLArcroleType getTableAxisArcrole(GenerationContext context) {
			return getRenderingArcroleType(context, table_axis_arcroleURI, REND_URL);
		}
		
		private XBRLArcroleType getTableUnreportableCellArcrole(GenerationContext context) {
			return getRenderingArcroleType(context, unreportable_combination_arcroleURI, RS_REND_URL);
		}
		private XBRLArcroleType getAxisMemberArcrole(GenerationContext context) {
			return getRenderingArcroleType(context, axis_member_arcroleURI, REND_URL);
		}
		
		/**
		 * Finds the arcrole in the DTS, or imports strImport into the current link's document and
		 * takes it from that schema.
		 */
		private XBRLArcroleType getRenderingArcroleType(GenerationContext context, String strURI, String strImport) {
			DTSContainer cont = context.dts;
			XBRLArcroleType ret = null;
			
			Collection<?> lsArc = null;
	        try {
	             lsArc = cont.getArcroleType(strURI);
	             ret = (XBRLArcroleType)lsArc.toArray()[0];
	        } catch (IndexOutOfBoundsException ie) {
	        	ret = null;
	        }
	        
			// Missing arcrole: the schema is added as a dynamic document; any failure is logged
			// and gives null.
			if (ret == null) {
				Object schema = null;
				try {
					// The imported schema is attached to the document of context.exlb, which must
					// therefore be set.
					schema = XBRLDocument.createDynamicDocument(cont,
							URI.create(strImport), null, true, context.exlb
									.getParentDocument());
				} catch (LicenseVerificationException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR,
										"IMPORT: " + strImport + " throws license verification exceptions" + " while loading " + strImport + " into the DTS");
					}
					return null;
				} catch (DTSDiscoveryException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR,
										"IMPORT: " + strImport + " throws DTS Discovery exceptions" + " while loading " + strImport + " into the DTS");
					}
					return null;
				} catch (XBRLValidationException e) {
					if (LogUtils.isEnabledFor(context.tb.getLogger(),Level.ERROR)) {
						context.tb.getLogger().log(Level.ERROR,
										"IMPORT: " + strImport + " throws XBRL Validation exception" + " while loading " + strImport + " into the DTS");
					}
					return null;
				}

				// A non-taxonomy result leaves the arcrole null.
				if (schema instanceof XBRLTaxonomy) {
					XBRLTaxonomy sch = (XBRLTaxonomy) schema;
					ret = sch.getArcroleTypeByURI(strURI);
				}
			}
			
			return ret;
		}
	}
	
	/**
	 * Per-run state for the dimensional instructions: caches keyed by sheet cells and value
	 * objects, plus the current table.
	 */
	public static class GenerationContextDP {
		/**
		 * A different cache for each dimension.
		 * cacheDims( String key, ClsDim value )
		 * The key is the combination of spreadsheet cellname+concept qualified name.
		 */
		public Map<String, ClsDimAndMembers> cacheDims = new HashMap<>();
		
		/**
		 * A different cache for each explicit dimension. 
		 * This stores all the ClsDomain instances.
		 * cacheDomains( key, value )
		 * Where key is the spreadsheet cell name.
		 */
		public Map<String, ClsDomain> cacheDomains = new HashMap<>();
		
		/**
		 * A cache for hypercubes.
		 * cacheHypercube( ClsHypercube key, ClsHypercube value ).
		 * The key is the combination of [dimensions; closed; role]
		 */
		public Map<ClsHypercube, ClsHypercube> cacheHypercubes = new HashMap<>();
		
		/**
		 * A cache for dimension uses.
		 * cacheDimUse( PackClsDimAndMembersAndRole key, ClsDimUse value )
		 * The key includes the class ClsDimAndMembers of each dimension.
		 */
		public Map<PackClsDimAndMembersAndRole, ClsDimUse> cacheDimUse = new HashMap<>();
		
		//DP Table
		public ClsDPTable dpTable = null;
		
		//Copy constructor
		public GenerationContextDP (GenerationContextDP source) {
			// The table is shared with the source rather than copied.
			this.dpTable = source.dpTable;
			
			// Each cache is a new map holding the same entries, so later puts stay separate while
			// the cached objects themselves stay shared; a null map stays null.
			this.cacheDims = source.cacheDims == null ? null : new HashMap<>(source.cacheDims);
			this.cacheDomains = source.cacheDomains == null ? null : new HashMap<>(source.cacheDomains);
			this.cacheHypercubes = source.cacheHypercubes == null ? null : new HashMap<>(source.cacheHypercubes);
			this.cacheDimUse = source.cacheDimUse == null ? null : new HashMap<>(source.cacheDimUse);
		}
		
		/**
		 * Leaves the field initializers in effect: empty caches and no table.
		 */
		public GenerationContextDP () {
			
		}
	}
	
}
