/*
 * Parses a spreadsheet operand into one or more QNames, XPath expressions, or members and
 * variables. The constructor reads a keyword in the given cell and treats the cell to its right as
 * the payload. For xpath, that payload is the expression itself; for every other keyword, it is
 * text used as a reference to another cell. A "table" keyword follows that reference to a block of
 * rows, which readTable reads down to an "end" cell. Members and variables also take link role,
 * arcrole and axis from columns 6 to 8 after the instruction cell. Results collect in reading
 * order in a lazily created list, read through getValue, getValues and isEmpty.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * Reads a Qname, an XPath expression, a member/variable or a table of them from a sheet point.
 * <br/>
 * A table is read row by row from the referenced cell downwards until a cell containing "end" is found.
 * An empty cell before the "end" is an error.
 */
public class FLQnameXpathTable {
    
    /**
     * Kind of content found at the starting cell; Member covers both the member and the variable
     * keywords.
     */
    public static enum Values {QName, XPath, Table, Member};

    /**
     * Set once by the constructor from the keyword; for a table it stays Table whatever kinds of
     * values its rows hold.
     */
    private Values type;

    /**
     * Stays null until addValue first runs, so getValues can return null; getValue and isEmpty
     * check for that.
     */
    private java.util.Collection<QNameOrExpression> values = null;
    
    /**
     * Keywords match whatever their case, because the cell text is lowercased first. The allow
     * flags gate the table, member/variable and xpath keywords, but qname is accepted whatever the
     * flags are. An unknown or disallowed keyword, or a QName reference that resolves to null,
     * throws SheetPointAccessException.
     */
    public FLQnameXpathTable(ExcelSheetPoint point, GenerationContext context, boolean allowReplace, boolean  allowTable, boolean allowMember, boolean allowXPath) throws SheetPointException {
        String value =  point.getContentAsString();
        if (value == null)
            throw new SheetPointAccessException("No value found on cell "+ point+" expected " + accepts(allowTable, allowMember), point);
        
        // it can be any of them
        String lowerValue = value.toLowerCase();
        // Cloned before moving, because right() shifts the point it is called on; the caller's
        // point stays on the keyword cell.
        ExcelSheetPoint cursor = point.clone().right();
        
        if (allowTable && "table".equals(lowerValue)) {
            type = Values.Table;
            readTable(cursor, context, allowReplace, allowMember, allowXPath);
        } else if (allowMember && ("member".equals(lowerValue) || "variable".equals(lowerValue))) {
            type = Values.Member;
            // The payload text is taken as a reference to another cell in the workbook, where the
            // QName is resolved; members never allow replacement, unlike plain QNames.
            cursor = new ExcelSheetPoint(cursor.getContentAsString(), context.wb);
            QName qname = context.tb.getQNameAtPoint(context, cursor, false);
            if (qname == null)
                throw new SheetPointAccessException("The value " + value + " at " + point + " is not recognized. Expected " + accepts(allowTable, allowMember), point);
            QNameOrExpression att = new QNameOrExpression(qname);
            // Only the variable keyword marks the value; member leaves it a plain QName carrying
            // link data.
            if ("variable".equals(lowerValue))
                att.setVariable();
            // Link role, arcrole and axis are read from the instruction row, not from the resolved
            // cell.
            readLinkArtToken(att, cursor, context);
            addValue(att);
        }  else if ("qname".equals(lowerValue)) {
            type = Values.QName;
            cursor = new ExcelSheetPoint(cursor.getContentAsString(), context.wb);
            QName qname = context.tb.getQNameAtPoint(context, cursor, allowReplace);
            if (qname == null)
                throw new SheetPointAccessException("The value " + value + " at " + point + " is not recognized. Expected " + accepts(allowTable, allowMember), point);
            addValue(new QNameOrExpression(qname));
        } else if (allowXPath && "xpath".equals(lowerValue)) {
            type = Values.XPath;
            // An XPath payload is kept as literal text; a read failure is rethrown pointing at the
            // payload cell rather than at the keyword cell.
            try {
                addValue(new QNameOrExpression(cursor.getContentAsString()));
            } catch (SheetPointAccessException e) {
                throw new SheetPointAccessException("Cannot read the expression value at " + cursor + ".", cursor);
            }
        } else {
            throw new SheetPointAccessException("The value " + value + " at " + point + " is not recognized. Expected " + accepts(allowTable, allowMember), point);
        }
    }
    
    /**
     * Reads the optional link role (instruction column +6), arcrole (+7) and axis (+8); an
     * unreadable or blank cell counts as null. If only one of link role and arcrole is set, both
     * are dropped with a warning. The axis is normalized to one of four names; any other value is
     * logged and dropped. If the axis is then missing while an arcrole remains, all three are
     * cleared. Example: 'r', 'a', 'CHILD' gives the axis 'child'; 'r', 'a', 'sibling' clears all
     * three. An axis with no roles is kept.
     */
    private void readLinkArtToken(QNameOrExpression att, ExcelSheetPoint cursor, GenerationContext context) {
        ExcelSheetPoint cursor1 = null;
        ExcelSheetPoint cursor2 = null;
        ExcelSheetPoint cursor3 = null;
        
        String linkRole = null;
        String arcRole = null;
        String token = null;
            
        try {
            cursor1 = context.instructionPoint.clone().right(6);
            linkRole = cursor1.getContentAsString();
            // A whitespace-only cell is treated as absent, so it never becomes an empty role
            // string.
            if (linkRole != null) {
                linkRole = linkRole.trim();
                if (linkRole.isEmpty()) {
                    linkRole = null;
                }
            }
        } catch (SheetPointException e) {}
        
        try {
            cursor2 = context.instructionPoint.clone().right(7);
            arcRole = cursor2.getContentAsString();
            if (arcRole != null) {
                arcRole = arcRole.trim();
                if (arcRole.isEmpty()) {
                    arcRole = null;
                }
            }
        } catch (SheetPointException e) {}
        
        if ((linkRole != null && arcRole == null) || (linkRole == null && arcRole != null)) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                context.tb.getLogger().log(Level.WARN, context.instructionPoint + " linkRole is " + (linkRole == null ? "(null)" : linkRole) + " arcrole is " + (arcRole == null ? "(null)" : arcRole) + " either both should be null or both shall have values.");
            }
            linkRole = null;
            arcRole = null;
        }

        try {
            cursor3 = context.instructionPoint.clone().right(8);
            token = cursor3.getContentAsString();
            if (token != null) {
                token = token.trim();
                if (token.isEmpty()) {
                    token = null;
                }
            }
            
            if (token != null) {
                // Matching ignores case; the stored token is the lowercase form, so 'Descendant'
                // is stored as 'descendant'.
                if ("child-or-self".equalsIgnoreCase(token)) {
                    token = "child-or-self";
                } else if ("child".equalsIgnoreCase(token)) {
                    token = "child";
                } else if ("descendant".equalsIgnoreCase(token)) {
                    token = "descendant";
                } else if ("descendant-or-self".equalsIgnoreCase(token)) {
                    token = "descendant-or-self";
                } else {
                    if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                        context.tb.getLogger().log(Level.ERROR, context.instructionPoint + " unrecognized value at " + cursor3 + " possible values are 'child', 'descendant', 'descendant-or-self' or 'child-or-self'.");
                    }
                    token = null;
                }
            }
        } catch (SheetPointException e) {}
        // do the check again, for a corner cases that could happen now
        if (token == null && arcRole != null) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN)) {
                context.tb.getLogger().log(Level.WARN, context.instructionPoint + " token is " + (token == null ? "(null)" : token) + " arcrole is " + (arcRole == null ? "(null)" : arcRole) + ", linkRole is " + (linkRole == null ? "(null)" : linkRole) + " either all should be null or all shall have values.");
            }
            linkRole = null;
            arcRole = null;
            token = null;
        }
        // otherwise its ok
        att.setArcrole(arcRole);
        att.setLinkRole(linkRole);
        att.setAxis(token);
    }

    
    /**
     * Builds the tail of the error messages listing the accepted keywords; the text depends only
     * on the table and member flags.
     */
    private String accepts(boolean allowTable, boolean allowMember) {
        if (allowTable) {
            if (allowMember)
                return "Qname, Xpath, Variable or Table.";
            else
                return "Qname, Xpath or Table.";
        } else {
            return "Qname or Xpath";
        }
    }
    /**
     * Creates a LinkedList on first use, which keeps values in reading order; duplicates are kept.
     */
    private void addValue(QNameOrExpression value) {
        if (values == null)
            values = new java.util.LinkedList<>();
        values.add(value);        
    }
    
    /**
     * The payload text is a reference to the table's first cell. On each row, the first column
     * holds a keyword. For qname, member and variable rows, the second column holds a cell
     * reference; for xpath rows, it holds the expression. A first column with no recognized
     * keyword is resolved as a QName itself. Rows are read downward until 'end', in any case.
     * Example: rows qname|ref, xpath|expr, end give two values.
     */
    private void readTable(ExcelSheetPoint cursor, GenerationContext context, boolean allowReplace, boolean  allowMember, boolean  allowXPath) throws SheetPointException {
        try {
            cursor = new ExcelSheetPoint(cursor.getContentAsString(), context.wb);
            String word = cursor.getContentAsString();
            if (word == null)
                throw new SheetPointAccessException("No value found on cell "+ cursor+" expected Qname or Xpath.", cursor);
    
            while (!("end".equalsIgnoreCase(word))) {
                // by default Qnames are expected
                ExcelSheetPoint cursor2 = cursor.clone().right();
                // As in the single-cell case, qname rows are accepted whatever the allow flags
                // are.
                if ("qname".equalsIgnoreCase(word)) {
                    cursor2 = new ExcelSheetPoint(cursor2.getContentAsString(), context.wb);
                    QName qname = context.tb.getQNameAtPoint(context, cursor2, allowReplace);
                    if (qname == null)
                        throw new SheetPointAccessException("The value " + word + " at " + cursor2 + " is not recognized. Expected Qname or Xpath.", cursor2);
                    addValue(new QNameOrExpression(qname));
                } else if (allowMember && ("member".equalsIgnoreCase(word) || "variable".equalsIgnoreCase(word))) {
                    cursor2 = new ExcelSheetPoint(cursor2.getContentAsString(), context.wb);
                    QName qname = context.tb.getQNameAtPoint(context, cursor2, false);
                    if (qname == null)
                        throw new SheetPointAccessException("The value " + word + " at " + cursor2 + " is not recognized. Expected Qname or Xpath.", cursor2);
                    QNameOrExpression att = new QNameOrExpression(qname);
                    // As for a single cell, only "variable" rows are marked as variables.
                    if ("variable".equalsIgnoreCase(word))
                        att.setVariable();
                    readLinkArtToken(att, cursor2, context);
                    addValue(att);
                } else if (allowXPath && "xpath".equalsIgnoreCase(word)) {
                  try {
                      addValue(new QNameOrExpression(cursor2.getContentAsString()));
                  } catch (SheetPointAccessException e) {
                      throw new SheetPointAccessException("Cannot read the expression value at " + cursor2 + ".", cursor2);
                  }
                } else {
                    // a row without a type keyword holds the Qname itself in the first column
                    QName qname = context.tb.getQNameAtPoint(context, cursor, allowReplace);
                    if (qname == null) {
                        // Logged at WARN whatever the level check elsewhere, then the row fails.
                        context.tb.getLogger().log(Level.WARN, context.instructionPoint + " table contains unrecognized token " + word);
                        throw new SheetPointAccessException("The value " + word + " at " + cursor2 + " is not recognized. Expected Qname or Xpath.", cursor2);
                    }
                    addValue(new QNameOrExpression(qname));
                }
                // down() moves this cursor in place; the next row's first-column text then drives
                // the loop condition, and an empty cell stops reading with an error.
                cursor.down();
                word = cursor.getContentAsString();
                if (word == null)
                    throw new SheetPointAccessException("No value found on cell "+ cursor+" expected Qname or Xpath.", cursor);
            }
        } catch (SheetPointException e) {
            // Any failure inside the table is logged with the instruction point, then rethrown as
            // is, so the constructor fails.
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
                context.tb.getLogger().log(Level.ERROR, context.instructionPoint +" error reading table " + e.getMessage());
            }
            throw e;
        }
    }

    /**
     * The kind of value read.
     * 
     * @return the type of the value: QName, XPath, Table or Member. 
     */
    public Values getType() {
        return type;
    }
    
    /**
     * Retrieves the first value of the table, for functions that accept a single one.
     * 
     * @return the first value, or null if there is none. 
     */
    public QNameOrExpression getValue(){
        if (values == null)
            return null;
        // next() always has an element here: the list is created only inside addValue, which adds
        // to it at once.
        return values.iterator().next();
    }
    
    public java.util.Collection<QNameOrExpression> getValues() {
        // Returns the field itself, not a copy, so changes made through it affect this object; it
        // is null when nothing was added.
        return values;
    }

    /**
     * Check if the table is empty.
     * 
     * @return true if empty false otherwise. 
     */
    public boolean isEmpty() {
        if (values == null || values.isEmpty()) {
            return true;
        }
        return false;
    }


}
