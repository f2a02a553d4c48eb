/*
 * Reads a presentation-link instruction from a spreadsheet and turns a block of rows into
 * parent-child arcs in a presentation linkbase. executePh3 reads the instruction's parameter cells
 * next to the instruction point: the linkbase URI, an optional rows/columns mode, and references
 * to the label, prefix/name and ordering columns. createPresentationLinkbase then walks those
 * columns together, one row at a time. For each row it resolves the concept and picks a preferred
 * label role from the cell comment, the font colour and boldness, and the concept's existing
 * labels. The label cell's indentation and a stack of open parents decide which concept each arc
 * hangs from.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.dts.RoleChecker;
import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.LabelLinkbase;
import com.ihr.xbrl.om.exLinks.PresentationLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLDocumentation;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.om.taxonomy.XBRLRoleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Expects to run in phase 3 with a context whose dts already holds the concepts and labels that
 * the rows refer to.
 */
public class Presentationlink extends PresentationLinkAbstract implements InstructionPhase3 {
  /**
   * Values of the mode local in executePh3. ROWS and COLUMNS add a documentation element to the
   * linkbase, and NONE adds nothing.
   */
  private static final int NONE = 0;
  private static final int ROWS = 1;
  private static final int COLUMNS = 2;

  /**
   * Pairs a label role with the number of matching labels found for it. The TreeSet in
   * createPresentationLinkbase orders and deduplicates these entries with its own comparator on
   * role, so contains and floor go through the comparator and not through equals.
   */
  private static class PackXBRLRoleTypeForMap {
    XBRLRoleType role;
    int occurrences;

    /**
     * Equality depends only on role, so an instance also equals a bare XBRLRoleType with the same
     * role. occurrences is ignored.
     */
    public boolean equals(Object o) {
      if (o instanceof PackXBRLRoleTypeForMap) {
        return role.equals(((PackXBRLRoleTypeForMap) o).role);
      } else if (o instanceof XBRLRoleType) {
        return (role.equals((XBRLRoleType) o));
      } else
        return false;
    }

    /**
     * Consistent with equals: hashes only the role.
     */
    public int hashCode() {
      return role.hashCode();
    }
  }

  /**
   * Adds up occurrences over every entry. Each entry is inserted with occurrences 1 and only
   * grows, so the sum is 0 only when the set is empty. Iterating in descending order has no effect
   * on the total.
   */
  private static int computeSize(TreeSet<PackXBRLRoleTypeForMap> s) {
    int ret = 0;
    for (Iterator<PackXBRLRoleTypeForMap> i = s.descendingIterator(); i.hasNext();)
      ret += i.next().occurrences;
    return ret;
  }

  /**
   * Parameters sit to the right of the instruction cell: +1 linkbase URI, +2 mode, +4/+5/+6 cell
   * references to the first label, prefix and ordering cells, +7 the crossing role URI. If a
   * required one cannot be read, nothing is generated.
   */
  public void executePh3(GenerationContext context) {
    boolean isValidParameters = true;
    ExcelSheetPoint spCommSp = null;
    int mode = NONE;
    String linkbaseURIStr = null;
    ExcelSheetPoint labelSp = null;
    ExcelSheetPoint prefixNameSp = null;
    ExcelSheetPoint orderingSp = null;
    String crossURI = null;
    try {
      // The cell one column right holds the URI of the linkbase to create or extend.
      spCommSp = context.instructionPoint.clone().right(1);
      // Used both as the linkbase identifier and in the log messages below.
      linkbaseURIStr = TaxonomyBuilderUtils.getURIatPoint(spCommSp, context.wb).toString();
      /* now compute from excel the presentation link attributes */
      spCommSp.right();
      try {
        // Case-insensitive match on the trimmed text. Any other text, or an unreadable cell
        // (caught below), leaves mode as NONE.
        String modeStr = spCommSp.getContentAsString().trim();
        if ("rows".equalsIgnoreCase(modeStr))
          mode = ROWS;
        else if ("columns".equalsIgnoreCase(modeStr))
          mode = COLUMNS;
        else
          mode = NONE;
        // The cross URI is needed only for rows or columns mode, so it is read only then.
        if (mode != NONE) {
          // Restarts from the instruction cell because spCommSp has already moved. Column +7 holds
          // the URI of the complementary view's role.
          spCommSp = context.instructionPoint.clone().right(7);
          try {
            crossURI = TaxonomyBuilderUtils.getURIatPoint(spCommSp, context.wb).toString();
          } catch (SheetPointAccessException e) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
              context.tb
                      .getLogger()
                      .log(Level.ERROR,
                              context.instructionPoint.toString()
                                      + " PRESLINK: Cannot read parameter at:"
                                      + spCommSp.toString()
                                      + " if this is a rows presentation link in that cell there must be a pointer to the rolw URI for columns (and vice versa), information about the rows and columns will not be added in this presentation link");
            // Without a cross URI the view/cross documentation would be incomplete, so the
            // linkbase is built as a plain one.
            mode = NONE;
          }
        }
      } catch (SheetPointAccessException e) {
        // not standard. It is not problem
      }
      // These three cells hold references in text form, each parsed into an ExcelSheetPoint, to
      // the first row of the label, prefix and ordering columns.
      spCommSp = context.instructionPoint.clone().right(4);
      // Whitespace around the reference text is trimmed before it is parsed.
      labelSp = new ExcelSheetPoint(spCommSp.getContentAsString().trim(), context.wb);
      spCommSp.right();
      prefixNameSp = new ExcelSheetPoint(spCommSp.getContentAsString().trim(), context.wb);
      spCommSp.right();
      orderingSp = new ExcelSheetPoint(spCommSp.getContentAsString().trim(), context.wb);
    } catch (SheetPointException e) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
        context.tb.getLogger().log(Level.ERROR, context.instructionPoint.toString() + " PRESLINK: Cannot read parameter at:" + spCommSp.toString());
      isValidParameters = false;
    }
    // A presentation link can only be placed inside a taxonomy or a linkbase being built, so both
    // being null is an error.
    if (context.tx == null && context.lb == null) {
      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
        context.tb.getLogger().log(
                Level.ERROR,
                context.instructionPoint.toString() + " PRESLINK: " + linkbaseURIStr
                        + " is not inside a linkbase or taxonomy");
      isValidParameters = false;
    }
    // Returns only after both checks above, so every problem gets logged before giving up.
    if (!isValidParameters)
      return;
    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
      context.tb.getLogger().log(Level.TRACE, context.instructionPoint.toString() + " PRESLINK: " + linkbaseURIStr);
    createPresentationLinkbase(context, linkbaseURIStr, mode, labelSp, prefixNameSp, orderingSp, crossURI);
  }

  /**
   * The three sheet points move down together one row per pass. The loop stops at an ordering cell
   * reading END, an empty label cell, an unreadable ordering or label cell, or the last row of the
   * ordering sheet.
   */
  private void createPresentationLinkbase(GenerationContext context, String linkbaseURIStr, int mode, ExcelSheetPoint labelSp,
          ExcelSheetPoint prefixNameSp, ExcelSheetPoint orderingSp, String crossURI) {
    /* Create the linkbase if it does not exists */
    PresentationLinkbase l = createPresentationLinkbase(context, linkbaseURIStr);
    // A null linkbase means the inherited overload could not create or find it, and no rows are
    // processed.
    if (l == null)
      return;
    // Marks the linkbase as the rows or columns view and names the role of the crossing view
    // through two attributes in the presentation mode namespace.
    if (mode == ROWS) {
      XBRLDocumentation doc = new XBRLDocumentation(l);
      doc.addAttribute(new XBRLAttribute(new QName("http://www.reportingstandard.com/presentation/mode", "view"), "rows"));
      doc.addAttribute(new XBRLAttribute(new QName("http://www.reportingstandard.com/presentation/mode", "cross"), crossURI));
    } else if (mode == COLUMNS) {
      XBRLDocumentation doc = new XBRLDocumentation(l);
      doc.addAttribute(new XBRLAttribute(new QName("http://www.reportingstandard.com/presentation/mode", "view"), "columns"));
      doc.addAttribute(new XBRLAttribute(new QName("http://www.reportingstandard.com/presentation/mode", "cross"), crossURI));
    }
    // Every arc created below uses this standard parent-child arcrole.
    XBRLArcroleType parentChildArcroleType = context.dts
            .getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/parent-child");
        /* Create parent child relations */
    ExcelSheetPoint spCli = new ExcelSheetPoint(prefixNameSp.getSheetName(), prefixNameSp.getSheet().getSheet(), prefixNameSp.getRow(), (short) (prefixNameSp
            .getCol() + 1));
    // Stack of open parents, used through push/peek/pop so the head is the most recent parent. Its
    // size equals the indentation depth below the current row. Example: A at 0 gives [A], B at 1
    // gives [B,A], C at 2 gives [C,B,A], D at 1 pops back to [A], links A to D and pushes D.
    Deque<XMLFragment> s = new LinkedList<XMLFragment>();
    // Bounded by the ordering sheet's last row even if no END marker is present.
    while (orderingSp.getRow() <= orderingSp.getSheet().getSheet().getLastRowNum()) {
      try {
        String orderingStr = orderingSp.getContentAsString().trim();
        // END in the ordering column ends the block. The comparison ignores case, so "end" also
        // stops it.
        if ("END".equalsIgnoreCase(orderingStr))
          return;
      } catch (SheetPointAccessException e) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
          context.tb.getLogger().log(
                  Level.ERROR,
                  "Cannot read content of cell: " + orderingSp.toString()
                          + " maybe \"end\" should be written on this cell. " + e.getMessage());
        return;
      }
      String l0;
      try {
        l0 = labelSp.getContentAsString().trim();
        // An empty label cell also ends the block.
        if ("".equals(l0)) {
          return;
        }
      } catch (SheetPointAccessException e) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
          context.tb.getLogger().log(Level.ERROR,
                  "Unexpected cell not found error " + labelSp.toString() + " presentation linkbase ended here.");
        return;
      }
      String label = l0.trim();
      boolean rtlabel = false;
      boolean totalLabel = false;
      boolean predefLabelRole = false;
      XBRLRoleType predefRole = null;
      Font f = null;
      try {
        /* Label, total, negated label? */
        Comment c = labelSp.getCell().getCell().getCellComment();
        // A cell comment can name the label role directly, as a role URI or a short name. It then
        // takes priority over font-based detection.
        if (c != null) {
          RichTextString rt = c.getString();
          if (rt != null) {
            String str = rt.getString();
            String[] otherLabelRoles = { "negatedLabel", "negatedPeriodEndLabel", "negatedPeriodStartLabel",
                    "negatedTotalLabel", "negatedNetLabel", "negatedTerseLabel" };
            // Splits the comment on whitespace. Each token is tried in turn until one resolves to
            // a role usable on label resources.
            StringTokenizer st = new StringTokenizer(str, " \n\r\t");
            while (st.hasMoreTokens() && !predefLabelRole) {
              String roleToken = st.nextToken();
              boolean repeat = true;
              // Each pass may rewrite roleToken and ask for another lookup. Example: "total"
              // fails, becomes "totalLabel", and then becomes the 2003 role URI ending in
              // totalLabel. That URI is looked up on the next pass. If it also fails it already
              // ends with Label and starts with http, so repeat stays false and the next token is
              // tried.
              while (!predefLabelRole && repeat) {
                repeat = false;
                // Several role types may share the URI. Every match is checked without breaking,
                // so the last one used on label resources is kept.
                Iterator<XBRLRoleType> i = context.dts.getRoleType(roleToken).iterator();
                while (i.hasNext()) {
                  XBRLRoleType rt2 = i.next();
                  // Only roles declared usable on label resources qualify.
                  if (rt2.isUsedOn(LabelLinkbase.lbResource)) {
                    predefLabelRole = true;
                    predefRole = rt2;
                  }
                }
                // Adds the Label suffix so short names such as "terse" map to role names such as
                // terseLabel.
                if ((!predefLabelRole) && !roleToken.endsWith("Label")) {
                  roleToken += "Label";
                  repeat = true;
                }
                // Short names that are not URIs are expanded to a full role URI.
                if (!predefLabelRole && !roleToken.startsWith("http")) {
                  Set<String> otherLabelRolesSet = new HashSet<String>();
                  otherLabelRolesSet.addAll(Arrays.asList(otherLabelRoles));
                  // The six negated roles belong to the 2009 role namespace and every other short
                  // name to the 2003 one. The comparison is case-sensitive and comes after the
                  // Label suffix has been added.
                  if (otherLabelRolesSet.contains(roleToken)) {
                    roleToken = "http://www.xbrl.org/2009/role/" + roleToken;
                    if (context.tx == null) {
                      if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                        context.tb
                                .getLogger()
                                .log(Level.WARN,
                                        "A negated label is defined in a PRESLINK instruction at cell "
                                                + labelSp.toString()
                                                + " but the instruction is not inside a BOT so we can't make sure the schema for negated labels is part of the DTS at this point");
                    } else {
                      // Imports the negated-role schema so the expanded URI can resolve on the
                      // next lookup. Outside a taxonomy no import is possible, which is why the
                      // branch above only warns.
                      TaxonomyBuilder.addImport("http://www.xbrl.org/2009/role/negated",
                              "http://www.xbrl.org/lrr/role/negated-2009-12-16.xsd", context);
                    }
                  } else {
                    // Any other short name is assumed to be a standard 2003 label role.
                    roleToken = "http://www.xbrl.org/2003/role/" + roleToken;
                  }
                  repeat = true;
                }
              }
            }
          }
        }
        // Falls back to formatting when the comment named no role: red text means negated and bold
        // means total.
        if (!predefLabelRole) {
          /* Bold or "Total" label */
          short foi = labelSp.getCell().getCell().getCellStyle().getFontIndex();
          // Reads the font through the cell style's font index from the workbook, so xls and xlsx
          // cells need different colour handling below.
          f = labelSp.getSheet().getWorkbook().getWorkbook().getFontAt(foi);
          Short ic = IndexedColors.BLACK.getIndex();
          // xls fonts carry an indexed colour, compared with the RED index.
          if (f instanceof HSSFFont) {
            /* this code block must be checked if compatible with xls and xlsx files */
            rtlabel = f.getColor() == IndexedColors.RED.getIndex();
            totalLabel = f.getBold();
          } else if (f instanceof XSSFFont) {
            try {
              XSSFColor xf = ((XSSFFont) f).getXSSFColor();
              if (xf != null) {
                if (xf.getCTColor().isSetRgb()) {
                  byte[] fontColor = xf.getRGB();
                  // xlsx colours may be explicit RGB, which counts as red only for exactly three
                  // bytes FF,00,00. Otherwise they may be indexed and are compared with the RED
                  // index.
                  rtlabel = fontColor.length == 3 && (0xff & fontColor[0]) == 0xff && (0xff & fontColor[1]) == 0 && (0xff & fontColor[2]) == 0;
                } else if (xf.getCTColor().isSetIndexed()) {
                  rtlabel = xf.getIndexed() == IndexedColors.RED.getIndex();
                }
              }
              totalLabel = f.getBold();
            } catch (NullPointerException e) {
              context.tb.getLogger().log(Level.ERROR, "Internal error processing font color and bold properties");
            }
          }
        }
      } catch (SheetPointAccessException e) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
          context.tb.getLogger().log(
                  Level.WARN,
                  "Cannot access content of cell " + labelSp.toString()
                          + " to determine the font and if the font is bold or red to assume negated or total labels automatically. Assuming regular label is used");
      }
      // Bold red asks for a negated total label.
      boolean rtTotalLabel = totalLabel && rtlabel;
      // A regular label has no marker at all: not red, not bold, and no role from the comment.
      boolean regularLabel = (!rtlabel) && (!totalLabel) && (!predefLabelRole);
      Double order = null;
      try {
        // A non-numeric or unreadable order only logs a warning. order then stays null and the arc
        // keeps its default order.
        order = orderingSp.getContentAsDouble();
      } catch (NumberFormatException e) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
          context.tb
                  .getLogger()
                  .log(Level.WARN,
                          "Content of cell "
                                  + orderingSp.toString()
                                  + " should contain a number indicating the order of the relationship in the presentation tree. The cell content cannot be retrieved as a number.");
      } catch (SheetPointAccessException e) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
          context.tb
                  .getLogger()
                  .log(Level.WARN,
                          "Content of cell "
                                  + orderingSp.toString()
                                  + " should contain a number indicating the order of the relationship in the presentation tree. The cell content cannot be retrieved as a number.");
      }
      String prefix0 = null;
      String prefix = null;
      String name = null;
      try {
        // The trimmed prefix is kept in prefix0 for the messages below.
        prefix0 = prefixNameSp.getContentAsString().trim();
        prefix = prefix0;
      } catch (SheetPointAccessException e) {
        if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
          context.tb.getLogger().log(
                  Level.ERROR,
                  "Presentation linkbase: Cannot read prefix at cell " + prefixNameSp.toString() + " Error is: "
                          + e.getMessage());
        prefix = null;
      }
      if (prefix != null) {
        try {
          // The concept name is read from the cell right of the prefix. It is used here only to
          // check that it is readable and for messages, because the concept itself comes from
          // prefixNameSp.
          name = spCli.getContentAsString().trim();
        } catch (SheetPointAccessException e) {
          if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
            context.tb.getLogger().log(
                    Level.ERROR,
                    "Presentation linkbase: Cannot read concept name at cell " + spCli.toString() + " Error is: "
                            + e.getMessage());
          name = null;
        }
      }
      XMLFragment conceptFrom = null;
      if (prefix != null && name != null) {
        try {
          // A failed lookup leaves conceptFrom null, and the row then only logs that the concept
          // was not found.
          conceptFrom = context.tb.getConceptAtPoint(context.dts, prefixNameSp);
        } catch (SheetPointAccessException e) {
          if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
            context.tb.getLogger().log(
                    Level.ERROR,
                    "Presentation linkbase: Cannot read concept from cell " + prefixNameSp.toString() + " Error is: "
                            + e.getMessage());
          conceptFrom = null;
        }
        if (conceptFrom != null) {
          // retrieve a label
          StringBuilder debugLabels = new StringBuilder();
          debugLabels.append("Searching for label text '");
          debugLabels.append(label);
          debugLabels.append("' in the labels set (");
          /* get the appropriate role */
          XBRLRoleType roleType = null;
          int labelsFrom = 0;
          // Labels with no role are treated as having this standard label role.
          XBRLRoleType staticLabelRole = conceptFrom.getContainer()
                  .getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/label");
          // label roles whose text matches the cell, ordered by role
          TreeSet<PackXBRLRoleTypeForMap> roleSet = new TreeSet<PackXBRLRoleTypeForMap>(new Comparator<PackXBRLRoleTypeForMap>() {
            // Ordering, and hence equality inside the TreeSet, follows XBRLRoleType.compareTo.
            public int compare(PackXBRLRoleTypeForMap o1, PackXBRLRoleTypeForMap o2) {
              return o1.role.compareTo(o2.role);
            }
          });
          // Scans the concept's outgoing relationships until the priority rules below pick a role.
          // After an early stop roleSet may be incomplete, but it is used only when no role was
          // picked.
          for (Iterator<XBRLRelationship> i = conceptFrom.getFromRelationships(); i.hasNext() && roleType == null;) {
            XBRLRelationship r = i.next();
            XMLFragment lb = r.getTo();
            String targetUri = r.getArcroleType().getRoleAndArcroleURI();
            if ("http://www.xbrl.org/2003/arcrole/concept-label".equals(targetUri)) {
              // found a concept label
              String toLabel = lb.getStringValue().trim();
              // Comparison is exact and case-sensitive after trimming. Labels with other text are
              // only listed in the debug message.
              if (!label.equals(toLabel)) {
                if (labelsFrom != 0)
                  debugLabels.append(",");
                debugLabels.append('\'');
                debugLabels.append(toLabel);
                debugLabels.append('\'');
                labelsFrom = 1;
                continue;
              }
              if (lb instanceof XBRLResource) {
                XBRLResource res = (XBRLResource) lb;
                XBRLRoleType lbRoleType = res.getRoleType();
                // A resource without its own role is treated as a standard label.
                if (lbRoleType == null)
                  lbRoleType = staticLabelRole;
                // Priority order when choosing a role: the role named in the comment, then negated
                // total for bold red, negated for red, total or net for bold, and the standard
                // role for unmarked cells. Each later rule applies only if an earlier one has not
                // set roleType.
                if (predefLabelRole)
                  if (lbRoleType.equals(predefRole))
                    roleType = lbRoleType;
                if (roleType == null /* keep the first one found if nothing specifies */)
                  if (rtTotalLabel)
                    if (RoleChecker.isNegated(lbRoleType) && RoleChecker.isTotal(lbRoleType))
                      roleType = lbRoleType;
                if (roleType == null /* keep the first one found if nothing specifies */)
                  if (rtlabel)
                    if (RoleChecker.isNegated(lbRoleType))
                      roleType = lbRoleType;
                if (roleType == null /* keep the first one found if nothing specifies */)
                  if (totalLabel)
                    if (RoleChecker.isTotal(lbRoleType))
                      roleType = lbRoleType;
                if (roleType == null /* keep the first one found if nothing specifies */)
                  if (totalLabel)
                    if (RoleChecker.isNet(lbRoleType))
                      roleType = lbRoleType;
                // Also runs for the first matching label, so an unmarked cell stops the scan at
                // its first standard-role label with matching text.
                if (roleType == null /* keep the first one found if nothing specifies */)
                  if (regularLabel)
                    if (staticLabelRole.equals(lbRoleType))
                      roleType = lbRoleType;
                // Every role whose label text matches is counted, whether or not it was picked.
                // The counts feed the fallback choice and the duplicate warnings.
                PackXBRLRoleTypeForMap mp = new PackXBRLRoleTypeForMap();
                mp.role = lbRoleType;
                mp.occurrences = 1;
                // floor returns the entry that compares equal to mp, so a repeated role increments
                // its existing counter instead of adding a second entry.
                if (!roleSet.contains(mp))
                  roleSet.add(mp);
                else
                  roleSet.floor(mp).occurrences++;
              }
            }
          }
          debugLabels.append(")");
          // No rule picked a role, so a role is derived from the matching labels collected so far.
          if (roleType == null) {
            // Nothing matched the text, so roleType stays null and the arc will carry no
            // preferredLabel.
            if (computeSize(roleSet) == 0) {
              if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                context.tb.getLogger().log(
                        Level.WARN,
                        "WARNING: Text in cell " + labelSp.toString() + " is not a label for concept " + prefix0 + ":"
                                + name + ". The standard role will be used in the presentation linkbase.\n"
                                + "Details for the labels search are as follows:\n" + debugLabels.toString());
            } else /* roleSet.size()>0 */{
              // One role with a single label is unambiguous and is taken as-is.
              if ((roleSet.size() == 1 && roleSet.first().occurrences == 1))
                // choose the only label available
                roleType = roleSet.first().role;
              else {
                // Walks the roles in reverse comparator order. Roles whose negated, total or net
                // kind contradicts the cell formatting are skipped, and the loop keeps going while
                // the pick is still the standard role, so a fitting non-standard role wins.
                Iterator<PackXBRLRoleTypeForMap> i = roleSet.descendingIterator();
                while (i.hasNext() && (roleType == null || roleType.equals(staticLabelRole))) {
                  XBRLRoleType r = i.next().role;
                  if ((!rtlabel && RoleChecker.isNegated(r)) || (!totalLabel && RoleChecker.isTotal(r))
                          || (!totalLabel && RoleChecker.isNet(r))) {
                    continue;
                  }
                  roleType = r;
                }
                // If formatting ruled out every role, the second pass ignores formatting and takes
                // the first role in descending order, again moving past the standard role if
                // another follows.
                if (roleType == null) {
                  i = roleSet.descendingIterator();
                  while (i.hasNext() && (roleType == null || roleType.equals(staticLabelRole)))
                    roleType = i.next().role;
                }
                // Reports the ambiguity: how many roles matched, duplicate label texts, the
                // available roles and the one selected.
                if (roleType != null && predefLabelRole == false) {
                  StringBuilder msg = new StringBuilder();
                  msg.append("WARNING: Text in cell ");
                  msg.append(labelSp.toString());
                  msg.append(" is marked to use ");
                  msg.append((rtlabel) ? ("negated") : (totalLabel ? "total or net" : "regular"));
                  msg.append(" labels for concept ");
                  msg.append(prefix0);
                  msg.append(":");
                  msg.append(name);
                  msg.append("\n");
                  // singleMatch counts distinct roles, so one role holding several identical
                  // labels still reaches this message with the duplicate note.
                  boolean singleMatch = (roleSet.size() == 1);
                  msg.append(singleMatch ? "one" : ("" + roleSet.size()));
                  msg.append(" label" + (singleMatch ? "" : "s") + " matches with the excel cell content.");
                  if (singleMatch && roleSet.first().occurrences > 1) {
                    msg.append("\nIt looks like there are " + roleSet.first().occurrences
                            + " labels defined with the same text '" + label + "' and only one should be needed!");
                  }
                  if (!singleMatch) {
                    msg.append("\nAvailable label roles are:");
                    Iterator<PackXBRLRoleTypeForMap> o = roleSet.iterator();
                    while (o.hasNext()) {
                      PackXBRLRoleTypeForMap g = o.next();
                      msg.append("\n");
                      msg.append(g.role.getRoleAndArcroleURI());
                      if (g.occurrences > 1) {
                        msg.append(" ");
                        msg.append(g.occurrences);
                        msg.append(" times");
                      }
                    }
                  }
                  if (!singleMatch) {
                    msg.append("\nThe role selected is: ");
                    msg.append(roleType.getRoleAndArcroleURI());
                  }
                  context.tb.getLogger().log(Level.WARN, msg.toString());
                } else {
                  if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                    context.tb
                            .getLogger()
                            .log(Level.WARN,
                                    "WARNING: Text in cell " + labelSp.toString() + " is a label for concept " + prefix0
                                            + ":" + name + ". But target role is null.");
                }
              }
            }
          }
          try {
            // The label cell's indentation level gives the row's depth in the presentation tree.
            short identation = labelSp.getStyle().getIndention();
            // The first row of a tree must be at level 0. This only logs, and the row is still
            // processed.
            if (identation > 0 && s.isEmpty()) {
              if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                context.tb.getLogger().log(Level.ERROR,
                        "Parent-Child starting cell error:" + labelSp.toString()
                                + " starting cell has identation and it must not have identation.");
            }
            // Level 0 starts a new tree: the stack is reset and the concept becomes the only open
            // parent, with no arc for it.
            if (identation == 0) {
              s.clear();
              s.push(conceptFrom);
            } else {
              // Going back up closes deeper parents, so the head becomes the parent at depth
              // indentation minus one.
              if (identation < s.size()) {
                while (s.size() > identation)
                  s.pop();
              }
              try {
                // attr stays null for the standard label role, so preferredLabel is written only
                // for other roles.
                XBRLAttribute[] attr = null;
                if (roleType != null) {
                  if (!roleType.getRoleAndArcroleURI().equals("http://www.xbrl.org/2003/role/label")) { // not of standard role.
                    XBRLAttribute a = new XBRLAttribute(PresentationLinkbase.preferredLabel, roleType.getRoleAndArcroleURI());
                    attr = new XBRLAttribute[] { a };
                  }
                }
                // The arc runs from the current parent at the head of the stack to this row's
                // concept.
                XBRLRelationship r = new XBRLRelationship(l, PresentationLinkbase.standard_arc, s.peek(),
                        conceptFrom, parentChildArcroleType, attr, true);
                if (order != null)
                  r.setOrder(order);
              } catch (XBRLValidationException e) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                  context.tb.getLogger().log(
                          Level.ERROR,
                          "Parent-Child relationship error: " + e.getMessage() + " cell is:" + labelSp.toString());
              } catch (EmptyStackException e) {
                if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                  context.tb.getLogger().log(Level.ERROR,
                          "Parent-Child relationship Empty stack error cell is:" + labelSp.toString());
              }
              // The concept becomes a parent only if its level is exactly the next depth. If the
              // indentation skips levels, the row hangs from the nearest open parent and is not
              // pushed.
              if (identation == s.size()) {
                s.push(conceptFrom);
              }
            }
          } catch (SheetPointAccessException e) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
              context.tb.getLogger().log(
                      Level.ERROR,
                      "Parent-Child starting cell error:" + labelSp.toString()
                              + " cannot access the cell style so cannot obtain the indentation level.");
          }
        } else {
          if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
            context.tb.getLogger().log(Level.ERROR,
                    "Presentation linkbase: Concept not found in loaded or generated taxonomy schemas " + prefix + ":" + name + " cell is " + spCli.toString());
        }
      }
      // All four sheet points advance together, also for rows skipped because of read errors, so
      // the columns stay aligned.
      labelSp.setRow(labelSp.getRow() + 1);
      orderingSp.setRow(orderingSp.getRow() + 1);
      prefixNameSp.setRow(prefixNameSp.getRow() + 1);
      spCli.setRow(spCli.getRow() + 1);
    }
  }
}
