/*
 * Turns a column of textual formulas into summation-item relationships in a calculation extended
 * link. executePh3 reads the role URI and three column start addresses from the instruction row,
 * then the private overload walks the formula column and the formula-rows column in step, one row
 * at a time, until an END cell or the last sheet row. Each formula's left side and each term on
 * its right are numbers looked up in the formula-rows column, and the physical row found selects a
 * concept in the concepts column. Term weights come from getMult and row numbers from
 * getConceptRow, both applied to pieces cut out by getPart.
 */
package com.rs.xbrl.instructions.core;

import com.ihr.xbrl.om.XBRLAttribute;
import com.ihr.xbrl.om.XBRLCoreProcessor;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.errors.XBRLValidationException;
import com.ihr.xbrl.om.exLinks.CalculationLinkbase;
import com.ihr.xbrl.om.exLinks.XBRLRelationship;
import com.ihr.xbrl.om.taxonomy.XBRLArcroleType;
import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.LogUtils;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.InstructionPhase3;
import com.rs.xbrl.instructions.TaxonomyBuilderUtils;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.Level;

/**
 * <b>CALCLINK</b>
 * <BR>
 * Generates the Summation-item arcs in the Calculation Linkbase
 * from formulas written in a column of the sheet, each one in the form
 * <I>result = term + term - weight*term ...</I>, where results and terms
 * are values searched for in the formula rows column.
 */
public class Calculationlink extends CalculationLinkAbstract implements InstructionPhase3 {

   @Override
   public void executePh3(GenerationContext context) {
      ExcelSheetPoint cp = null;

      String roleURIStr = null;

      ExcelSheetPoint formulaP = null, conceptP = null, formulaRowsP = null;
      boolean parsOK = true;

      // read parameters
      try {
         cp = context.instructionPoint.clone().right(1);
         // parameter 1 : role uri
         roleURIStr = TaxonomyBuilderUtils.getURIatPoint(cp, context.wb).toString();

         // parameter 4 : formula
         cp = context.instructionPoint.clone().right(4);
         // Parameters 4 to 6 are read from consecutive columns starting four columns right of the
         // instruction cell; each cell holds a sheet address as text, trimmed before parsing.
         formulaP = new ExcelSheetPoint(cp.getContentAsString().trim(), context.wb);

         // parameter 5 : concepts
         cp.right();
         conceptP = new ExcelSheetPoint(cp.getContentAsString().trim(), context.wb);

         // parameter 6 : formula rows
         cp.right();
         formulaRowsP = new ExcelSheetPoint(cp.getContentAsString().trim(), context.wb);

      } catch (SheetPointException e) {
         if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
            context.tb.getLogger().log(Level.ERROR,
                  context.instructionPoint.toString() +
                  " CALCLINK: Cannot read parameter at:" + cp.toString());
         parsOK = false;
      }

      // check source linkbase
      if (context.tx == null && context.lb == null) {
         if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR)) {
            context.tb.getLogger().log(Level.ERROR,
                  context.instructionPoint.toString() +
                  " CALCLINK: " + roleURIStr + " is not inside a linkbase or taxonomy");
         }
         // Without a taxonomy or a linkbase in the context there is nowhere to attach the links,
         // so generation is skipped; this check runs even when reading the parameters already
         // failed.
         parsOK = false;
      }

      if (parsOK) {

         if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.TRACE))
            context.tb.getLogger().log(Level.TRACE,
                  context.instructionPoint.toString() +
                  " CALCLINK: " + roleURIStr);

         createCalculationLinkbase(context, roleURIStr, formulaP, conceptP, formulaRowsP);
      }
   }

   /**
    * Generates the summation-item relationships. 
    * To be called in the <code>executePh3</code>instruction method.
    * 
    * @param context
    * @param roleURIStr role reference
    * @param formulaP first formula cell
    * @param conceptP first cell of the concepts column
    * @param formulaRowsP first cell containing formula rows
    */
   private void createCalculationLinkbase(GenerationContext context, String roleURIStr, ExcelSheetPoint formulaP, ExcelSheetPoint conceptP,
         ExcelSheetPoint formulaRowsP) {

      String sr = null;
      // A null link means the inherited method has already logged why, so nothing more is reported
      // here.
      CalculationLinkbase calclb = createCalculationLinkbase(context, roleURIStr);
      if (calclb == null) 
         return;

      // This copy stays on the first formula-rows cell and is the fixed start of every row search,
      // while formulaRowsP itself moves down with the formula column.
      ExcelSheetPoint formulaRows = formulaRowsP.clone();
      
      // check if the 2023 summation item is there - otherwise use the previous one
      XBRLArcroleType sumItArcroleType;
      // The 2023 summation-item arcrole is preferred when the DTS uses it; otherwise the static
      // 2003 arcrole type is taken.
      if(context.dts.isArcroleTypeUsed("https://xbrl.org/2023/arcrole/summation-item"))
         sumItArcroleType = (XBRLArcroleType) context.dts.getArcroleType("https://xbrl.org/2023/arcrole/summation-item").iterator().next();
      else
         sumItArcroleType = context.dts.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/summation-item");

      // generate relationships
      while (formulaRowsP.getRow() <= formulaRowsP.getSheet().getSheet().getLastRowNum()) {
         try {
            // The END marker is looked for in the formula-rows column, not the formula column, and
            // matched regardless of case; an unreadable cell there stops the whole instruction.
            sr = formulaRowsP.getContentAsString().trim();

            if ("END".equalsIgnoreCase(sr))
               return;

         } catch (SheetPointAccessException e) {
            if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
               context.tb.getLogger().log(Level.ERROR, "Cannot read content of cell: " +
                     formulaRowsP.toString() + " maybe \"end\" should be written on this cell. " + e.getMessage());
            return;
         }
         
         String result = null;
         try {
            result = formulaP.getContentAsString().trim();
         }
         catch (SheetPointAccessException e) {
            // An unreadable formula cell counts as empty, so the row is skipped without a message.
            result = null;
         }
         
         if(result != null && !"".equals(result)) {
            // Only the first equals sign splits the formula: for 10 = 11 + 12 - 2*13 the result
            // value is 10 and the terms text is 11 + 12 - 2*13.
            int pos = result.indexOf('=');
            
            // formulas not containing the equals sign are skipped
            if(pos >= 0) {
               String resultV = result.substring(0, pos).trim();
               String partnersS = result.substring(pos+1).trim();
               
               try {
                  // find the addressee row
                  int foundRow = locatePysicalRow(Double.valueOf(resultV), formulaRows);
                  if(foundRow >= 0) {
                     // conceptP is reused for the result and for every term, with only its row
                     // changed; the result concept is fetched before any term moves it.
                     conceptP.setRow(foundRow);      // found target point
                     XMLFragment resultElement = context.tb.getConceptAtPoint(context.dts, conceptP);
                     if(resultElement == null) {
                        // A missing concept is raised as an access error, so the outer handler
                        // logs it and drops this formula.
                        throw new SheetPointAccessException("Element at:" + conceptP + " is END", conceptP);
                     }
   
                     int startP = 0, endP = -1, rowPos = -1;
                     // Each pass cuts one signed term: for 11 + 12 - 2*13 the parts become 11, +12
                     // and -2*13, with weights +1, +1 and -2 and rows 11, 12 and 13. The loop ends
                     // when getPart returns -1 at the end of the text.
                     while((endP = getPart(partnersS, startP)) >= 0) {
                        String part = partnersS.substring(startP, endP).trim().replace(" ", "");
                        String mult = getMult(part);           // weight (multiplication factor)
                        try {
                           // first let's find the row string
                           String partnerRowS = getConceptRow(part);
                           
                           // let's find the row number
                           Double rowNum = null;
                           try {
                              rowNum = Math.abs(Double.valueOf(partnerRowS));
                           }
                           catch(NumberFormatException e) {
                              if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                                 context.tb.getLogger().log(Level.ERROR, 
                                       "Value: " + partnerRowS + 
                                       " can't be converted to a number representing the concept row " +
                                       formulaRows.toString() + 
                                       ". Review the formula at " + formulaP.toString());
                              // Moving startP before continue is required; otherwise the same term
                              // would be cut again forever.
                              startP = endP;
                              continue;
                           }
   
                           // Rows are always searched from the first formula-rows cell, so the
                           // first matching value wins if a value occurs twice.
                           rowPos = locatePysicalRow(rowNum, formulaRows);
                           
                           if(rowPos < 0) {
                              if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                                 context.tb.getLogger().log(Level.ERROR, 
                                       "Value: " + partnerRowS + " not found in the column started at: " +
                                       formulaRows.toString() + ". The formula in row " + formulaP.getRow() +
                                       " will not include that element");
                           }
                           else {
                              conceptP.setRow(rowPos);      // found partner point
                              XMLFragment partnerElement = context.tb.getConceptAtPoint(context.dts, conceptP);
                              if(partnerElement == null) {
                                 // This error is caught by the per-term handler, so only this term
                                 // is lost and the loop goes on with the next one.
                                 throw new SheetPointAccessException("Element at:" + conceptP + " is END", conceptP);
                              }
                              
                              XBRLRelationship calcRel = null;
                              try {
                                 // create the new relationship
                                 XBRLAttribute weight = new XBRLAttribute(new QName("", "weight"), mult);
                                 XBRLAttribute [] atts = new XBRLAttribute[]{weight};
                                 calcRel = new XBRLRelationship(calclb, CalculationLinkbase.standard_arc, resultElement, partnerElement, sumItArcroleType, atts, true);
                                 // The order is the formula-rows value of the term, not its
                                 // physical row, so terms are ordered by the numbers written in
                                 // the sheet.
                                 calcRel.setOrder(rowNum);    // store the row value as the relationship order
                                 
                              }
                              catch(XBRLValidationException e) {
                                 if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                                    context.tb.getLogger().log(Level.ERROR, 
                                          "Summation-Item relationship error: " + 
                                          e.getMessage() +
                                          " Formula cell is:" + formulaP.toString() + " formula is: " + result + " part is: " + part);
                              }
   
                              // A relationship that failed to build is not validated; validation
                              // problems of one that was built are only logged as warnings, and
                              // nothing here removes it.
                              try {
                                 if(calcRel != null) {
                                    // validate the newly created relationship and manage the relative exception
                                    calcRel.validate(XBRLCoreProcessor.create(calcRel.getContainer()))
                                          .inconsistenciesAsExceptions();
                                 }
                              }
                              catch(XBRLValidationException e) {
                                 if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                                    context.tb.getLogger().log(Level.WARN, 
                                          "Summation-Item relationship warning: " + e.getMessage() +
                                          " Formula cell is:" + formulaP.toString() + " formula is: " + result + " part is: " + part);
                              }
                              catch(LicenseVerificationException e) {
                                 if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.WARN))
                                    context.tb.getLogger().log(Level.WARN, 
                                          "Summation-Item relationship error: " + "Cannot instantiate the XBRL core validation processor: " + e.getMessage());
                              }
                           }
   
                        } catch (SheetPointAccessException e) {
                           if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                              context.tb.getLogger().log(Level.ERROR,
                                    "Calculation linkbase: " + e.getMessage() +
                                    " Excel formula cell is:" + formulaP.toString() + " Formula is:" + result + " searching for calculation member:" + part);
                        }
                        
                        
                        startP = endP;
                     }   // end while
                  }
                  else {
                     if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                        context.tb.getLogger().log(Level.ERROR, 
                              "Value: " + resultV + " not found in cells at: " +
                              formulaRows.toString() + ". The formula definition in cell " +
                              formulaP.toString() + " will be skipped entirely");
                  }
               }
               catch(SheetPointAccessException e) {
                  if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                     context.tb.getLogger().log(Level.ERROR, 
                           "Calculation linkbase: " + e.getMessage() +
                           " looking for formula result member " + resultV);
               }
               catch(NumberFormatException e) {
                  if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                     context.tb.getLogger().log(Level.ERROR, 
                           "Value: " + resultV + " can't be converted to a number representing the result row. " +
                           "The formula definition in cell " + formulaP.toString() + " will be skipped entirely");
               }
            }
            else {
               if (LogUtils.isEnabledFor(context.tb.getLogger(), Level.ERROR))
                  context.tb.getLogger().log(Level.ERROR, 
                        "Formula at cell:" + formulaP.toString() + " is \"" + result + 
                        "\" and does not contain the = sign. The formula definition will be skipped");
            }
         }     // end if
         
         // Both columns move down together, so the formula in a row always pairs with the
         // formula-rows cell of the same row.
         formulaP.down();
         formulaRowsP.down();

      } // END WHILE
   }
   
   /**
    * Returns the physical row corresponding to the input value.  
    * 
    * @param value the value on which the search is based
    * @param startC start cell of the search
    * @return physical row number
    * @throws SheetPointAccessException 
    */
   private int locatePysicalRow(Double value, ExcelSheetPoint startC) throws SheetPointAccessException {
      // Scans down from a copy of the start cell to the sheet's last row and returns the row of
      // the first cell whose numeric content equals the value, or -1; cells that do not parse as
      // numbers are skipped, while access errors reach the caller.
      ExcelSheetPoint target = startC.clone();
      while (target.getRow() <= target.getSheet().getSheet().getLastRowNum()) {
         try {
            // Double.compareTo is exact, so 12 matches a cell holding 12.0 but not 12.0001.
            if(target.getContentAsDouble().compareTo(value) == 0) {
               return target.getRow();
            }
         }
         catch(NumberFormatException e) {}
         target.setRow(target.getRow() + 1);      // next row
      }
      return -1;
   }
   
   /**
    * Returns the end of the "next part" of the formula definition.
    * 
    * @param partnersS
    * @param startChar
    * @return the end char position
    */
   private int getPart(String partnersS, int startChar) {
      if(startChar >= partnersS.length())
          return -1;
      // The first character is skipped so a leading sign belongs to the current term, and the next
      // + or - marks its end. For 11 + 12 - 2*13 starting at index 3 (the plus), the search begins
      // at 4 and returns 8, the index of the minus.
      startChar++;       // jump over first + or -
      for(int i=startChar; i<partnersS.length(); i++) {
         char ch = partnersS.charAt(i);
         if(ch == '+' || ch == '-')
            return i;
      }

      return partnersS.length();
  }

   /**
    * Returns the multiplication factor.
    * 
    * @param str
    * @return
    */
   private String getMult(String str) {
      // Without an asterisk the weight is +1 or -1, decided by the character just before the first
      // digit: +12 gives +1, -12 gives -1, and a term starting with a digit gives +1.
      if(str.indexOf('*') == -1) {
         int i;
         for(i=0; i<str.length(); i++) {
            if(Character.isDigit(str.charAt(i)))
               break;
         }
         if(i == 0)
            return "+1";
         if(str.charAt(i-1) == '+')
            return "+1";
         else
            return "-1";
      }
      
      StringBuilder sb = new StringBuilder();
      // With an asterisk the weight is the text before it, spaces dropped and sign included: -2*13
      // gives -2 and 2*13 gives 2, while an empty prefix as in *13 gives +1.
      for (int j = 0; j < str.length(); j++) {
          Character cc = str.charAt(j);
          if (Character.isSpaceChar(cc))
              continue;
          if (cc == '*')
              break;
          sb.append(cc);
      }

      if (sb.length() == 0)
          return "+1";
      return sb.toString();
   }
   
   /**
    * Returns the row string associated with a concept in a formula.
    * 
    * @param str
    * @return row string
    */
   private String getConceptRow(String str) {
      // The row text is what follows the asterisk, with leading signs removed: -2*13 gives 13 and
      // +12 gives 12.
      int p = str.indexOf('*');
      if(p != -1)
         str = str.substring(p + 1);
      while(str.startsWith("+") || str.startsWith("-"))
         str = str.substring(1);
      return str;
  }   
}
