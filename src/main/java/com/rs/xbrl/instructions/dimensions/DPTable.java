package com.rs.xbrl.instructions.dimensions;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.DefinitionLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLItem;
import com.ihr.xbrl.om.xdt.XDTProcessor;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.BooleanValue;

import org.apache.logging.log4j.Level;

/**
 * <p>
 * This instruction defines a dimensional table
 * </p>
 * <code>DPTABLE &lt;role&gt; &lt;container&gt; &lt;closed&gt; &lt;primary&gt; &lt;hypercube&gt; &lt;cache&gt; &lt;optTarget&gt;</code>
 * <ul>
 * <li>role: (string) Mandatory, role where the table is placed</li>
 * <li>container: (string) Mandatory. Indicates whether the dimensions applies to segment or scenario</li>
 * <li>closed: (boolean) Mandatory. Indicates whether the dimensions are open or closed</li>
 * <li>primary: (sheetpoint) Mandatory. Indicates the cell that holds the primary item id</li>
 * <li>hypercube: (sheetpoint) Mandatory. Indicates the cell that holds the hypercube id</li>
 * <li>cache: (string) Mandatory. Indicates the cell that holds the comma separated list of domains that have been declared in other instructions to apply to this hypercube</li>
 * <li>optTarget: (string)  Optional. Target role, in case that the dimension associated to the hypercube has to be placed in a different role than the table</li>
 * </ul>
 * The instruction DPTABLE uses the "all" arcrole; any other instruction name handled here uses "notAll".
 */
public class DPTable extends DPBase implements InstructionPhase3 {

  /**
   * The first six parameters are read in one try block, so the first unreadable one aborts the
   * table. Parameter 7 is optional and falls back to the source role.
   */
  @Override
  public void executePh3(GenerationContext context) {
    String role = null;
    String targetRole = null;
    ExcelSheetPoint tmp = null;
    String container = null;
    Boolean closed = null;
    ExcelSheetPoint primarySP = null;
    ExcelSheetPoint hypercubeSP = null;
    String domains = null;

    boolean ok = true;
    // Only the instruction name DPTABLE, in any case, selects the all arcrole. Every other name
    // handled here uses notAll.
    boolean all = "DPTABLE".equalsIgnoreCase(instruction);

    try {
      // 1st parameter
      tmp = context.instructionPoint.clone().right(1);
      // The role is read as a URI from the cell.
      role = TaxonomyBuilderUtils.getURIatPoint(tmp, context.wb).toString();
      // 2nd parameter
      tmp.right();
      try {
        container = tmp.getContentAsString().toLowerCase(Locale.ROOT);
        // The text is lower-cased before the comparison and written into the container
        // attribute. For example, "Segment" passes and is stored as "segment".
        if (!container.equalsIgnoreCase("segment") && !container.equalsIgnoreCase("scenario")) {
          if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, instruction.toUpperCase() + ": Cannot read container at " + tmp.toString() + " please indicate either 'segment' or 'scenario'");
          ok = false;
        }
      } catch (SheetPointAccessException e) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, instruction.toUpperCase() + ": Cannot read container please indicate either 'segment' or 'scenario'");
        // Rethrown so the outer catch also logs the cell and sets ok to false.
        throw e;
      }
      // 3rd parameter
      tmp.right();
      // Anything other than "true" in any case gives an open (false) hypercube.
      closed = Boolean.parseBoolean(tmp.getContentAsString().trim());
      // 4th parameter
      tmp.right();
      primarySP = new ExcelSheetPoint(tmp.getContentAsString().trim(), context.wb);
      // 5th Parameter
      tmp.right();
      hypercubeSP = new ExcelSheetPoint(tmp.getContentAsString().trim(), context.wb);
      // 6th Parameter
      tmp.right();
      // A comma-separated list of domain names. Each name is looked up in cacheDomains when the
      // relationships are built.
      domains = tmp.getContentAsString().trim();
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, instruction.toUpperCase() + ": Cannot read parameter at:" + tmp.toString());
      ok = false;
    }

    // This instruction must exist inside a linkbase or taxonomy block
    if (ok && context.lb==null && context.tx==null)  {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, instruction.toUpperCase() + ": This instruction can only exist inside a BOL - EOL or BOT - EOT block:" + tmp.toString());
      ok = false;
    }
    // 7th Parameter or role processed
    if (ok) {
      try {
        // Read from column 7 relative to the instruction point, independent of tmp. An empty or
        // unreadable cell makes the target role equal to the source role.
        targetRole = TaxonomyBuilderUtils.getURIatPoint(context.instructionPoint.clone().right(7), context.wb).toString();
        if (targetRole==null || targetRole.trim().isEmpty()) targetRole = role;
      } catch (SheetPointException e) {
        targetRole = role;
      } // valid but not declared
    }

    if (ok) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE)) context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " " + instruction.toUpperCase() + ": " + context.instructionPoint.toString());
      createDPTable(context,
                    role, targetRole,
                    container, all,
                    closed,
                    primarySP, hypercubeSP,
                    domains, context.dpContext.cacheDomains);
    }
  }


  /**
   * Creates the primary item to hypercube arc in the role's definition linkbase. It then creates
   * hypercube to dimension arcs in the target role's linkbase for every member of each named
   * domain. Lookup failures return early and create no arcs.
   */
  private void createDPTable(final GenerationContext context,
                             final String role, final String targetRole,
                             final String container, final boolean all,
                             final Boolean closed,
                             final ExcelSheetPoint primarySP, ExcelSheetPoint hypercubeSP,
                             final String domains, final Map<String, ClsDomain> cacheDomains) {
    final DefinitionLinkbase lb = createDefinitionLinkbase(context, role);
    // Without a definition linkbase for the role, no relationship is created at all.
    if (lb==null) return;

    XMLFragment primaryItemD = null;
    try {
      primaryItemD = context.tb.getConceptAtPoint(context.dts, primarySP);
    } catch (SheetPointAccessException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Cannot obtain the primary item definition in the cell indicated by "+primarySP.toString());
      return;
    } // not found
    if (!(primaryItemD instanceof XBRLItem)) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "The primary item is not an XBRL Item definition. Only XBRL Item definitions can have dimensions "+primarySP.toString());
      return;
    } // found but not an item
    final XBRLItem primaryItem = (XBRLItem)primaryItemD;

    XMLFragment hypercubeD = null;
    try {
      hypercubeD = context.tb.getConceptAtPoint(context.dts, hypercubeSP);
    } catch (SheetPointAccessException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Cannot obtain the hypercube definition in the cell indicated by "+hypercubeSP.toString());
      return;
    } // not found
    if (!(hypercubeD instanceof XBRLItem)) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "The hypercube is not an XBRL Item definition. "+hypercubeSP.toString());
      return;
    } // found but not an item
    final XBRLItem hypercube = (XBRLItem)hypercubeD;
    // Being an item is not enough: the hypercube must be in the xbrldt:hypercubeItem substitution
    // group.
    if (!hypercube.isInSubstitutionGroup(XDTProcessor.hypercubeItemQName)) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "The element is not in the xbrli:hypercubeItem substitution group or is not an hypercube at all. "+hypercubeSP.toString());
      return;
    } // found but not an hypercube

    // Get the corresponding arcrole (all or notAll)
    final XBRLArcroleType arcrole = (all) ? (XBRLArcroleType)context.dts.getArcroleType(XDTProcessor.all_arcrole_URI).get(0) : (XBRLArcroleType)context.dts.getArcroleType(XDTProcessor.notAll_arcrole_URI).get(0);

    // Create the attributes for the relationship between primary item and hypercube
    try {
      // Default attributes
      final List<XBRLAttribute> tmpAtts = new LinkedList<XBRLAttribute>();
      tmpAtts.add(new XBRLAttribute(XDTProcessor.contextElement, container));
      // closed is unboxed here. It is set whenever ok was true in executePh3.
      tmpAtts.add(new XBRLAttribute(XDTProcessor.closedQName, BooleanValue.get(closed.booleanValue())));
      // Target role must be added only if different from the source role
      if (!role.equals(targetRole)) tmpAtts.add(new XBRLAttribute(XDTProcessor.targetRole, new AnyURIValue(targetRole)));
      // make takes an array, so the two or three attributes are copied out of the list.
      final XBRLAttribute[] props = new XBRLAttribute[tmpAtts.size()];
      tmpAtts.toArray(props);
      XBRLRelationship.make(lb,
                            DefinitionLinkbase.standard_arc,
                            primaryItem, hypercube,
                            arcrole,
                            props,
                            true);
    }  catch (XBRLValidationException e) {
      // A failure of this arc is only logged. The hypercube to dimension arcs are still attempted.
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Primary item to hypercube ("+(all ? "all" : "notAll") + ") relationship error: "+ e.getMessage()+" cell of primary item is:"+primarySP.toString());
    }  // handle errors

    // Get the hypercube-dimension arcrole
    final XBRLArcroleType hypercubeDimension = (XBRLArcroleType)context.dts.getArcroleType(XDTProcessor.hypercube_dimension_arcrole_URI).get(0);

    // The dimension arcs go into the linkbase for the target role, which equals the role when
    // parameter 7 is absent.
    final DefinitionLinkbase dlb = createDefinitionLinkbase(context, targetRole);
    if (dlb==null) return;
    // Now handle hypercube-dimension relationships
    for (StringTokenizer st = new StringTokenizer(domains, ","); st.hasMoreTokens();) {
      // Get the domain name and verify if exists
      final String domainName = st.nextToken().trim();
      // Tokens are trimmed, so in "a, b" the second lookup key is "b".
      final ClsDomain domain = cacheDomains.get(domainName);
      if (domain==null) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Named domain "+domainName+" is undefined in previous instructions. Not added to hypercube!");
        // An unknown domain name is skipped, and the remaining names are still processed.
        continue;
      }

      // If it exists, then add it using the correct relationships
      for (ClsMembers cm : domain.members) {
        try {
          // Each member of the domain gets its own arc from the hypercube, sharing the domain's
          // attributes.
          XBRLRelationship.make(dlb,
                                DefinitionLinkbase.standard_arc,
                                hypercube, cm.item,
                                hypercubeDimension,
                                domain.vAttributes,
                                true);
        }  catch (XBRLValidationException e) {
          // A failed arc is logged, and the loop continues with the next member.
          if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) context.tb.getLogger().log(Level.ERROR, "Hyperube-Dimension relationship error: "+ e.getMessage()+" cell of primary item is:"+primarySP.toString());
        }  // handle errors
      }  // for each member
    }  // for each domain name
  }
}
