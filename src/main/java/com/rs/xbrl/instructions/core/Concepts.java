package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.errors.XBRLInconsistentDTSException;
import com.ihr.xbrl.om.errors.XBRLRuntimeException;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.taxonomy.XBRLImport;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.taxonomy.XBRLTaxonomy;
import com.ihr.xbrl.om.taxonomy.XBRLTuple;
import com.ihr.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.ihr.xbrl.om.taxonomy.XMLElementDefinition;
import com.ihr.xbrl.om.taxonomy.XSDAttributeDefinition;
import com.ihr.xbrl.om.taxonomy.XSDComposition;
import com.ihr.xbrl.om.taxonomy.XSDElementRef;
import com.ihr.xbrl.om.taxonomy.XSDParticle;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionAbstract;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.TaxonomyBuilderException;
import com.rs.xbrl.instructions.TaxonomyBuilderRuntimeException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

public class Concepts extends InstructionAbstract implements InstructionPhase3 {

    @Override
    public void executePh3(final GenerationContext context) {
        ExcelSheetPoint paramPoint = null;
        ExcelSheetPoint readPoint = null;
        boolean integrity = true;

        /* In this instruction this refer to a param */
        try {
            // The parameter cell is four columns right of the instruction. Its text is a sheet
            // point to the first row of the concepts table.
            readPoint = context.instructionPoint.clone().right(4);
            paramPoint = new ExcelSheetPoint(readPoint.getContentAsString().trim(), context.wb);
        } catch (SheetPointException e) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                context.tb.getLogger().log(Level.ERROR, this.instruction + ": " + "Cannot read parameter at:" + readPoint.toString());
            }
            integrity = false;
        }

        /* Check that we are in a context of a taxonomy */
        if (context.tx == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                context.tb.getLogger().log(Level.ERROR, this.instruction + ": " + "instruction at " + readPoint.toString()
                        + ". Not inside BOT - EOT instructions block");
            }
            integrity = false;
        } else {
            final String tns = context.tx.getTargetNamespace();
            // check targetNamespace is defined
            if (tns == null || tns.isEmpty()) {
                // The taxonomy does not define this URI. Generation cannot continue
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, this.instruction + ": " + "instruction at " + readPoint.toString()
                            + ". A taxonomy defining concepts must have targetNamespace and prefix defined!");
                }
                integrity = false;
            }
        }

        /* Finish if integrity is false */
        if (integrity) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) {
                context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " " + this.instruction + ": " + paramPoint.toString());
            }

            // Generate the concepts listed in the table
            generateConcepts(context, paramPoint);
        }
    }

		/* Private implementation */

    /**
     * This method must not be called if integrity has not been met
     *
     * @param point is the point read from the parameter cell (first row of the concepts table)
     */
    private void generateConcepts(final GenerationContext context, final ExcelSheetPoint point) {
        String prefix;
        final HashSet<String> ids = new HashSet<String>();

        // Check prefix is correct
        prefix = context.tx.getPrefix(context.tx.getTargetNamespace());

        // Rows are read until the last physical row, a cell holding "END" in any case, or a cell
        // that cannot be read. The loop moves the point it was given, so the caller's point ends
        // on the last row visited.
        while (point.getRow() <= point.getSheet().getSheet().getLastRowNum()) {
            String cPrefix = null;
            try {
                cPrefix = point.getContentAsString().trim();
            } catch (SheetPointAccessException succ) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, "Unexpected cell not found error " + point.toString() + " no more concepts? put \"end\" here.");
                }
                // Cannot access cell. There are no rows below...
                return;
            }

            if ("END".equalsIgnoreCase(cPrefix)) {
                break;
            }

            // A row whose prefix differs from the taxonomy prefix is logged and skipped. It is not
            // a failure. If the target namespace has no prefix, every row is skipped this way.
            if (!cPrefix.equals(prefix)) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, "Prefix in cell " + point.toString() + " does not match with taxonomy prefix " + prefix + " and will be skiped");
                }
            } else {
                // The ids set is shared by all rows of this table. A duplicate id throws an
                // unchecked TaxonomyBuilderRuntimeException that leaves this loop, so the
                // remaining rows are not generated.
                doNewConcept(context, point, ids);
            }
            point.down(); // next row for concept...
        }
    }

    private void doNewConcept(final GenerationContext context, final ExcelSheetPoint point, final Set<String> ids) {
        final DTSContainer dts = context.dts;
        ExcelSheetPoint cPoint = null;
        String name = null;
        String cValue = null;
        String id = null;
        String prefix = "";

        // Create a new concept
        ExcelSheetPoint typePoint = null;
        XBRLXSDTypeDefinition theType = null;
        QName substGroupQName = null;
        QName contentQName = null;
        ExcelSheetPoint substGroupPoint = null;
        XBRLAttribute[] attributes = null;

        // Element NAME
        cPoint = point.clone().right(); // <ELEMENT>
        name = null;
        try {
            // Only a cell that cannot be read leaves the name null, because trim() always yields a
            // non-null string.
            name = (cPoint.getContentAsString().trim());
        } catch (SheetPointAccessException succ) {
        }
        if (name == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                context.tb.getLogger().log(Level.ERROR, "Item name at " + cPoint.toString() + " is null.");
            }
            return; // nothing to do.
        }

        // Element ID
        cPoint = cPoint.clone().right(); // <ID>
        id = null;
        try {
            id = (cPoint.getContentAsString().trim());
        } catch (SheetPointAccessException succ) {
        }
        if (id == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                context.tb.getLogger().log(Level.WARN, "Item id at " + cPoint.toString() + " is not defined. XBRL Concepts SHOULD have an id, other element types may not need it");
            }
        } else {
            // ckeck that id is unique
            if (!id.isEmpty() && ids.contains(id)) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, "The schema already contains another element for the id '" + id + "'. Review definition of concept '" + name + "'");
                }
                // This aborts the whole table, not only this row.
                throw new TaxonomyBuilderRuntimeException();
            }
            ids.add(id);
        }

        // Element TYPE (text or point)
        typePoint = cPoint.clone().right(); // <TYPE>

        // Substitution Group
        substGroupPoint = typePoint.clone().right(); // <SUBSTGROUP>

        // Extract substitution group and find out whether target namespace is defined.
        cValue = null;
        try {
            cValue = substGroupPoint.getContentAsString().trim();
        } catch (SheetPointAccessException succ2) {
        }
        // A missing substitution group is only a warning. rootSg stays null and the row is built
        // as a plain XML element.
        if (cValue == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                context.tb.getLogger().log(Level.WARN, "Item substitution Group at " + substGroupPoint.toString()
                        + " is not defined. XBRL Concept definitions MUST be in the " + "xbrli:item or xbrli:tuple substitution groups. "
                        + "XBRL reference parts MUST be in the link:part substitution group. "
                        + "Other XML elements may not be in any substitution group and this is the reason there is a arning here.");
            }
        }

        // Get the Qualified Name of the Substitution Group
        substGroupQName = null;
        QName rootSg = null;
        if (cValue != null) {
            // Example: "xbrli:item" splits into the prefix "xbrli" and the local name "item". The
            // namespace comes from the first DTS taxonomy bound to that prefix. An unknown prefix
            // gives an empty namespace, which getRootSg will not resolve to item or tuple.
            final int j = cValue.indexOf(":");
            // The substitution group is expressed as prefix:name
            if (j >= 0) {
                // specified as a prefixed name
                prefix = cValue.substring(0, j);
                cValue = cValue.substring(j + 1);
                String namespace = null;
                final Iterator<XBRLTaxonomy> iter = dts.getTaxonomyByPrefix(prefix);
                if (!iter.hasNext()) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                        context.tb.getLogger().log(Level.WARN, "Namespace definition in substitution group at " + substGroupPoint.toString() + " was not found in the DTS.");
                    }
                    namespace = "";
                } else {
                    namespace = iter.next().getTargetNamespace();
                }
                substGroupQName = new QName(namespace, cValue, prefix);
            } else {
                // Specified as a label using indirection to the global QNames
                try {
                    // Without a colon the cell holds a label that is looked up in the global
                    // QNames.
                    substGroupQName = getSubstitutionGroupAtPoint(substGroupPoint, context);
                } catch (SheetPointAccessException e) {
                    // The error has already been logged
                }
            }
            // CHeck which substitution group (item | tuple) or other we have
            rootSg = getRootSg(dts, substGroupQName);
        }

        /* get the type */
        cValue = null; // String with the TYPE name
        try {
            cValue = typePoint.getContentAsString().trim();
        } catch (SheetPointAccessException succ2) {
        }
        // Type resolution runs for every row, tuples included. A missing or unresolvable type
        // returns before the item, tuple or element branch, so such a row creates nothing.
        if (cValue == null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                context.tb.getLogger().log(Level.WARN, "Item type at " + typePoint.toString() + " is not defined. Only pure XML elements can have no type definition.");
            }
            return;
        }

        // Check separator to determine whether the type is defined in the DTS or
        // is a local definition.
        final int j = ((cValue != null) ? cValue.indexOf(":") : -1);
        // The type is expressed as prefix:name
        if (j >= 0) {
            final String pref = cValue.substring(0, j); // prefix
            cValue = cValue.substring(j + 1); // local element name
            String ns = null; // namespace
            final Iterator<XBRLTaxonomy> iter = dts.getTaxonomyByPrefix(pref);
            if (iter.hasNext()) {
                final XBRLTaxonomy theTaxonomy = iter.next();
                ns = theTaxonomy.getTargetNamespace();
            } else {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                    context.tb.getLogger().log(Level.WARN, "Namespace for type definition at " + typePoint.toString() + " was not found in the DTS.");
                }
                ns = "";
            }
            contentQName = new QName(ns, cValue, pref);
            // A prefixed type must already be defined in the DTS. Otherwise the row is dropped.
            theType = dts.getTypeDefinition(contentQName);
            if (theType == null) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, "Item type at " + typePoint.toString() + " is " + pref + ":" + cValue + ". The type is not defined in the DTS.");
                }
                return; // FAIL
            }
        } else {
            theType = TaxonomyBuilder.getTypeDefinitionAtPoint(context, typePoint);
            if (theType == null) {
                return; // FAIL
            }
            // Taking the QName from the resolved definition gives the namespace later used to
            // import the defining taxonomy.
            contentQName = theType.getName(); // the proper namespace and prefix.
        }

        // Skip DURATION column <ELEMENT DURATION>

        // Check for abstract property
        ExcelSheetPoint abstractCellPoint = new ExcelSheetPoint(point.getSheetName(), point.getSheet().getSheet(), point.getRow(), (short) (point.getCol() + 7)); // <ABSTRACT>
        Boolean abstractValue = null;
        try {
            final String aValue = abstractCellPoint.getContentAsString().trim();
            if (!aValue.isEmpty()) {
                // new Boolean(String) gives true only for "true" in any case. Any other text
                // becomes false without an error. An empty cell leaves the attribute undefined, as
                // null.
                abstractValue = new Boolean(aValue);
            }
        } catch (SheetPointAccessException invalidObj) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                context.tb.getLogger().log(Level.WARN, "abstract value in cell:" + abstractCellPoint.toString()
                        + " cannot be obtained. It must be 'true' or 'false'. " + "abstract attribute will be undefined");
            }
        }

        // Check for nillable property
        ExcelSheetPoint nillableCellPoint = abstractCellPoint.clone().right();
        Boolean nillableValue = null;
        try {
            // Nillable follows the same rule as abstract. Only "true" in any case gives true, and
            // an empty cell leaves nillable null.
            if (!nillableCellPoint.getContentAsString().trim().isEmpty()) {
                nillableValue = new Boolean(nillableCellPoint.getContentAsString().trim());
            }
        } catch (SheetPointAccessException invalidObj) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                context.tb.getLogger().log(Level.WARN, "nillable value in cell:" + nillableCellPoint.toString()
                        + " cannot be obtained. It must be 'true' or 'false'. " + "nillable attribute will be undefined.");
            }
        }

        // Only tables after version 1 have the attributes column. Its cell holds a sheet point to
        // an attribute table. If the cell itself cannot be read, the concept silently gets no
        // attributes.
        if (context.version > 1) {
            ExcelSheetPoint attributesPoint = nillableCellPoint.clone().right();
            try {
                final String attributesPointString = attributesPoint.getContentAsString().trim();
                if (!attributesPointString.isEmpty()) {
                    try {
                        final ExcelSheetPoint attributesCellPoint = new ExcelSheetPoint(attributesPointString, context.wb);
                        attributes = context.tb.readAttributes(attributesCellPoint, context, true, null);
                    } catch (SheetPointException succ2) {
                        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                            context.tb.getLogger().log(Level.WARN, "Value on cell:" + attributesPoint.toString() + " must be a Sheet Point to the attributes table. "
                                    + "Cell value cannot be obtained try adding cell borders.");
                        }
                    }
                }
            } catch (SheetPointException succ) {
            }
        }

			/* Create the new concept if it is an xbrli item */
        if (XBRLItem.substitutionGroup.equals(rootSg)) {
            ExcelSheetPoint balancePoint = substGroupPoint.clone().right(); // <BALANCE>

            // If the balance cell cannot be read, the item keeps NO_BALANCE.
            XBRLItem.BalanceType balance = XBRLItem.BalanceType.NO_BALANCE;
            try {
                balance = XBRLItem.BalanceType.getBalance(balancePoint.getContentAsString().trim());
            } catch (SheetPointAccessException succ2) {
            }

            ExcelSheetPoint durationPoint = balancePoint.clone().right(); // <DURATION>
            XBRLItem.PeriodType period = null;
            cValue = null;
            try {
                cValue = durationPoint.getContentAsString().trim();
            } catch (SheetPointAccessException succ2) {
            }
            // Items need a readable duration cell. Without one the row is dropped.
            if (cValue == null) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, "concept definition in cell is " + durationPoint.toString()
                                    + " does not have a valid value for the duration column. Valid values are 'instant' or 'duration'"
                    );
                }
                return;
            }
            period = XBRLItem.PeriodType.getPeriodType(cValue);

            // Check whether there not is already a concept in the DTS with the same name
            if (dts.getConcept(new QName(context.tx.getTargetNamespace(), name)) != null) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR,
                            "WARNING: concept definition in cell is " + point.toString() + " may be a duplicate concept.");
                }
            }

            // Add fields to Item if they exist (make).
            try {
                completeElementDefinition(context,
                        new XBRLItem(context.tx, name, null, theType, substGroupQName, period, balance, abstractValue, nillableValue, -1, -1, null),
                        id, cPoint,
                        attributes, substGroupQName, contentQName, true);
            } catch (XBRLRuntimeException succ) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, succ.getMessage() + " cell is " + point.toString());
                }
            } catch (XBRLValidationException succ) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, succ.getMessage() + " cell is " + point.toString());
                }
            }

            // Finish processing of the concept element definition
        } else if (XBRLTuple.substitutionGroup.equals(rootSg)) {
            // If the new concept is a tuple, the <TYPE> cell must hold a point to the
            // tuple content model. The content model starts with a compositor
            // (all, sequence or choice) followed by its particles, one indentation
            // level deeper.

            // Find the tuple elements
            ExcelSheetPoint tupleContentPoint = new ExcelSheetPoint(point.getSheetName(), point.getSheet().getSheet(), point.getRow(), (short) (point.getCol() + 3)); // <TYPE>
            ExcelSheetPoint tuplePoint = null;
            try {
                tuplePoint = new ExcelSheetPoint(tupleContentPoint.getContentAsString().trim(), context.wb);
            } catch (SheetPointException succ) {
            }
            if (tuplePoint != null) {
                try {
                    XSDComposition composition = null;
                    try {
                        composition = readCompositor(context, tuplePoint);
                    } catch (SheetPointAccessException | NumberFormatException succ) {
                        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                            context.tb.getLogger().log(Level.ERROR, "Cannot read tuple content model. Error is:" + succ.getLocalizedMessage());
                        }
                        return;
                    }
                    // Only version 1 tables get an explicit id attribute for the tuple
                    if (context.version == 1 && composition != null) {
                        try {
                            composition.addAttribute(
                                    (new XSDAttributeDefinition("id", "optional", new QName("http://www.w3.org/2001/XMLSchema", "ID"),
                                    null, null, null, null, null)));
                        } catch (XBRLInconsistentDTSException succ) {
                            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                                context.tb.getLogger().log(Level.ERROR, "Cannot define an id for the tuple:" + succ.getLocalizedMessage());
                            }
                        }
                    }
                    completeElementDefinition(context,
                            new XBRLTuple(context.tx, name, substGroupQName, abstractValue, nillableValue, -1, -1, composition),
                            id, cPoint,
                            attributes, substGroupQName, contentQName, true);
                } catch (XBRLRuntimeException succ) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                        context.tb.getLogger().log(Level.ERROR, succ.getMessage() + " cell is " + point.toString());
                    }
                    return;
                } catch (TaxonomyBuilderException succ) {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                        context.tb.getLogger().log(Level.ERROR, succ.getMessage() + " cell in concepts sheet is " + point.toString());
                    }
                    return;
                }
            } else {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, "At cell " + tupleContentPoint.toString() + " tuple concept definition cannot be found");
                }
                return;
            }

            // Finish processing tuple.
        } else { // any other element not being in neither item or tuple (i.e. link:part)...
            try {
                completeElementDefinition(context,
                        new XMLElementDefinition(context.tx, name, theType, substGroupQName, abstractValue, nillableValue, -1, -1, null),
                        id,
                        cPoint,
                        attributes,
                        substGroupQName,
                        contentQName,
                        false // not an XBRL report element
                        );
            } catch (XBRLRuntimeException succ) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                    context.tb.getLogger().log(Level.ERROR, succ.getMessage() + " cell is " + point.toString());
                }
                return;
            }
        }

    }

    /*
		 * Common code for new element definitions...
     */
    private void completeElementDefinition(
            final GenerationContext context,
            final XMLElementDefinition newConcept,
            final String id,
            final ExcelSheetPoint cPoint,
            final XBRLAttribute[] attributes,
            final QName substGroupQName,
            final QName contentQName,
            final boolean isReportElement
    ) {

        // Set the concept id
        try {
            // A blank id is not set on the concept.
            if (id != null && id.trim().length() > 0) {
                newConcept.setId(id);
            }
        } catch (XBRLInconsistentDTSException succ) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                context.tb.getLogger().log(Level.ERROR,
                        "At cell " + cPoint.toString() + " the ID value is not valid.");
            }
            return;
        }

        // Add attributes to the concept definition
        if (attributes != null) {
            for (XBRLAttribute attribute : attributes) {
                newConcept.addAttribute(attribute);
            }
        }

        // Import taxonomy definitions as needed
        if (isReportElement)
            importTaxonomyFromQName(context, "http://www.xbrl.org/2003/instance");
        if (substGroupQName != null) {
            importTaxonomyFromQName(context, substGroupQName.getNamespaceURI());
        }
        if (contentQName != null) {
            importTaxonomyFromQName(context, contentQName.getNamespaceURI());
        }
    }

    /**
     * Nothing is imported when the taxonomy already imports the namespace or when no DTS taxonomy
     * defines it. Otherwise the first taxonomy found for the namespace is imported.
     */
    private void importTaxonomyFromQName(GenerationContext ph, final String xlinkUri) {
        // Find the taxonomy defining the namespace (may not be the one being processed)
        // First check that the taxonomy already imports the namespace
        final XBRLImport imp = ph.tx.getImport(xlinkUri);
        // find out whether the taxonomy is in the DTS
        if (imp == null) {
            // find an referenced taxonomy and add it to the target taxonomy imports
            Iterator<XBRLTaxonomy> iter = ph.dts.getTaxonomyByNamespace(xlinkUri);
            if (iter.hasNext()) {
                XBRLTaxonomy subsGroupTaxonomy = iter.next();
                // The first taxonomy found for the namespace is imported
                XBRLImport.make(ph.tx, subsGroupTaxonomy.getTargetNamespace(), subsGroupTaxonomy.getDocumentURI().toString());
            }
        }
    }


    /**
     * The error is logged here and then rethrown, so the caller only needs to catch it.
     */
    private QName getSubstitutionGroupAtPoint(final ExcelSheetPoint point, final GenerationContext context) throws SheetPointAccessException {
        QName result = null;

        try {
            String label = point.getContentAsString();
            // get the global qname using the label
            result = context.globalQNames.get(label);
        } catch (SheetPointAccessException e) {
            // cannot be read
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                context.tb.getLogger().log(Level.ERROR, "Cannot read substitution group definition at " + point.toString() + " error is: " + e.getMessage());
            }
            throw e;
        }
        return result;
    }

    /**
     * Get the QName of the root substitution group for the substitution group
     * name
     *
     * @param dTS get the root substitution group from this DTS
     * @param substGroupName is the name of the immediate substitution group
     * @return xbrli:item or xbrli:tuple substitution group, or null if the hierarchy reaches neither
     */
    private QName getRootSg(DTSContainer dTS, QName substGroupName) {

        // This walks up the substitution group chain until it reaches xbrli:item or xbrli:tuple.
        // It returns null when a group is not a known concept or the chain ends first.
        if (substGroupName == null) {
            return null;
        }

        // If elmeent itslef is in substitution groups item and tuple return directly...
        if (XBRLItem.substitutionGroup.equals(substGroupName)) {
            return XBRLItem.substitutionGroup; // do not bother about going upper in the hierarchy
        } else if (XBRLTuple.substitutionGroup.equals(substGroupName)) {
            return XBRLTuple.substitutionGroup;
        } else {
            // Getting up in the hierarchy of substitution groups until reaching "xbrli:item" or "xbrli:tuple"
            XMLElementDefinition concept = dTS.getConcept(substGroupName);
            // instanceof is false for null, so an unknown group name ends the walk here.
            if (concept instanceof XMLElementDefinition) {
                substGroupName = ((XMLElementDefinition)concept).getSubstitutionGroup();
                if (substGroupName != null) {
                    return getRootSg(dTS, substGroupName);
                }
            }
        }

        return null; // Substitution Group was not found
    }

    /*
	 * This method reads the tuple content model, by parsing
	 * recursively over the cells.
	 *
	 * @param cPoint. Is a point to the cell containing the tuple compositor
     */
    private XSDComposition readCompositor(final GenerationContext context, final ExcelSheetPoint cPoint) throws SheetPointAccessException, TaxonomyBuilderException {
        XSDComposition result = null;

        // Get the current intented level.
        final short currentCellIntention = cPoint.getCell().getCell().getCellStyle().getIndention();
        // Get from the information concerning the tuple content model.
        String minOccurs = new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow(), (short) (cPoint.getCol() + 3)).getContentAsString().trim();
        String maxOccurs = new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow(), (short) (cPoint.getCol() + 4)).getContentAsString().trim();

        if ("unbounded".equalsIgnoreCase(maxOccurs)) {
            maxOccurs = String.valueOf(Integer.MAX_VALUE);
        }

        // Trying to get the compositor type.
        String compositor = cPoint.getContentAsString().trim();
        //Analyzing the first cell, to know which type of compositor is being defined.
        if ("all".equalsIgnoreCase(compositor)) {
            // The first constructor argument selects the compositor: 0 is all, 1 is choice and 2
            // is sequence. Its particles start on the next row in the same column.
            result = new XSDComposition(0, (new Double(minOccurs)).intValue(), (new Double(maxOccurs)).intValue());
            //Setting the content of the all
            ((XSDComposition) result).addAll(readParticles(context, currentCellIntention + 1, (XSDComposition) result, new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow() + 1, cPoint.getCol())));
        } else if ("choice".equalsIgnoreCase(compositor)) {
            // a choice is identified, then compositor has still to be added.
            result = new XSDComposition(1, (new Double(minOccurs)).intValue(), (new Double(maxOccurs)).intValue());
            //Setting the content of the choice
            ((XSDComposition) result).addAll(readParticles(context, currentCellIntention + 1, (XSDComposition) result, new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow() + 1, cPoint.getCol())));
        } else if ("sequence".equalsIgnoreCase(compositor)) {
            // A sequence is identified then compositor is added.
            result = new XSDComposition(2, (new Double(minOccurs)).intValue(), (new Double(maxOccurs)).intValue());
            //Setting the content of the sequence.
            ((XSDComposition) result).addAll(readParticles(context, currentCellIntention + 1, (XSDComposition) result, new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow() + 1, cPoint.getCol())));
        } else {
            //Unknown compositor
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                // For an unknown compositor the method returns null.
                context.tb.getLogger().log(Level.ERROR, "Unknown compositor for tuple content [" + compositor + "] tuple cell is: " + cPoint.toString());
            }
        }

        return result;
    }

    /*
	 * Is called by readCompositor.
	 */
    private Collection<XSDParticle> readParticles(
            final GenerationContext context,
            final int currentIntention,
            final XSDComposition currentCompositor,
            final ExcelSheetPoint cPoint) throws SheetPointAccessException, TaxonomyBuilderException {

        // Get the target taxonomy container (dts object)
        final DTSContainer dts = context.tx.getContainer();

        // Initializing result
        Vector<XSDParticle> result = new Vector<XSDParticle>();

        // The loop stops at a row with lower indentation, an unreadable or empty cell, or the end
        // of the sheet. The point passed in is moved row by row.
        while (cPoint.getRow() <= cPoint.getSheet().getSheet().getLastRowNum()) {
            //Reading the intention level of the cell. This means, the number of preceding spaces in the cell
            //starting from the cell at the right.
            final short intentionLevel;
            try {
                // Empty cells have no style, so this exception marks the end of the particles.
                intentionLevel = cPoint.getCell().getCell().getCellStyle().getIndention();
            } catch (SheetPointAccessException succ) {
                // This happens when cells are empty and therefore no format is present.
                // This is used as a stopping rule (no more particles)
                return result;
            }

            //if it reaches a inferior level, then it will return the result and exit.
            if (intentionLevel < currentIntention) {
                //It means that the the current compositor has exhausted its content
                return result;
            }

            // get the particle name
            String value = "";
            try {
                value = cPoint.getContentAsString().trim();
            } catch (SheetPointAccessException succ) {
                // Treat cell EMPTY and quit (end of particles is reached)
                return result;
            }

            //if cell is empty
            if (value == null || value.trim().isEmpty()) {
                // Flush the current compositor as it has no more cells to analyze. Quit operation
                return result;
            }

            // Read the minOcc and maxOcc for the particle.
            String minOcc = (new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow(), (short) (cPoint.getCol() + 3))).getContentAsString().trim();
            String maxOcc = (new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow(), (short) (cPoint.getCol() + 4))).getContentAsString().trim();
            if ("unbounded".equalsIgnoreCase(maxOcc)) {
                maxOcc = String.valueOf(Integer.MAX_VALUE);
            }

            //Checking if it is in the same level of the compositor.
            // If it is not then it is skipped
            if (currentIntention == intentionLevel) {
                // An "element" row has the prefix one column right and the name two columns right.
                // Any other non-empty value at this level is read as a nested compositor.
                if ("element".equalsIgnoreCase(value)) {

                    // Read the Element Namespace Prefix and Element Name and find it. Otherwise --> error.
                    String nsPrefix = (new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow(), (short) (cPoint.getCol() + 1))).getContentAsString().trim();
                    String name = (new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow(), (short) (cPoint.getCol() + 2))).getContentAsString().trim();
                    // Find the taxonomy
                    Iterator<XBRLTaxonomy> iter = dts.getTaxonomyByPrefix(nsPrefix);
                    // The prefix must be bound by a DTS taxonomy, and the first one found is used.
                    if (!iter.hasNext()) {
                        // failed to find a taxonomy defining the prefix
                        throw new TaxonomyBuilderException("In cell "
                                + (new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow(), (short) (cPoint.getCol() + 1))).toString()
                                + " the prefix " + nsPrefix + " cannot be bound to a namespace definition in the loaded DTSs");
                    }
                    XBRLTaxonomy theTaxonomy = iter.next();
                    XMLElementDefinition element = dts.getConcept(new QName(theTaxonomy.getTargetNamespace(), name, nsPrefix));
                    if (element == null) {
                        throw new TaxonomyBuilderException("In cell "
                                + (new ExcelSheetPoint(cPoint.getSheetName(), cPoint.getSheet().getSheet(), cPoint.getRow(), (short) (cPoint.getCol() + 1))).toString()
                                + " the element " + nsPrefix + ":" + name + " is not defined in the DTS");
                    }
                    // add the element as a particle
                    result.add(new XSDElementRef(element, (new Double(minOcc)).intValue(), (new Double(maxOcc)).intValue()));
                    // An element from another namespace needs that namespace imported into the
                    // target taxonomy, unless it is already imported.
                    if (!theTaxonomy.getTargetNamespace().equals(context.tx.getTargetNamespace())) {
                        // check if we have to import the taxonomy defining the element.
                        // First check that the taxonomy already imports the namespace containing the element
                        boolean importRequired = true;
                        if (context.tx.getImport(theTaxonomy.getTargetNamespace()) != null) {
                            importRequired = false;
                        }
                        if (importRequired) {
                            XBRLImport.make(context.tx, theTaxonomy.getTargetNamespace(), theTaxonomy.getDocumentURI().toString());
                        }
                    }
                } else {
                    if(value.trim().isEmpty()) return result; // end of particles!!!

                    //It is a compositor,then return a XSDComposition
                    XSDComposition newCompositor = readCompositor(context, cPoint);
                    result.add(newCompositor);
                }
            }

            cPoint.setRow(cPoint.getRow() + 1);
        }

        // Found the end of the sheet
        return result;
    }
}
