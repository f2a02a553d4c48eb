/*
 * Holds one operand read from a spreadsheet: a QName, an XPath expression or a variable reference,
 * plus optional link role, arcrole and axis values that make it extended. The four public readers
 * all delegate to read, which takes a keyword from the top-left cell and the operand from the cell
 * to its right. They differ only in whether variable or member keywords are accepted and in the
 * createMissing flag passed on. The type is fixed by the constructor, except that setVariable
 * switches a QName entry to Variable.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.tools.excel.ExcelSheetPoint;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.ihr.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.instructions.GenerationContext;

import javax.xml.namespace.QName;

public class QNameOrExpression {
	/**
	 * A Variable entry keeps its name in qname; only the type differs from a QName entry.
	 */
	public enum Type{QName,XPath,Variable};
	private Type type;
	private String expression;
	private QName qname;
	// attributes for extended QName Resolutions
	private String linkRole=null;
	private String arcrole=null;
	private String axis=null;
	/**
	 * expected format:<br/>
	 * top left cell contains the word 'qname' or '<b>qname</b>'<p/>
	 * next right cell contains the actual qname
	 * @param topLeft
	 * @param context
	 * @throws SheetPointException 
	 */
	public static QNameOrExpression readQcE(ExcelSheetPoint topLeft,GenerationContext context) throws SheetPointException{
		// Accepts only the qname and xpath keywords and passes createMissing true to
		// getQNameAtPoint.
		return read(topLeft,context,false,true);
	}
	public static QNameOrExpression readQnE(ExcelSheetPoint topLeft,GenerationContext context) throws SheetPointException{
		return read(topLeft,context,false,false);
	}
	public static QNameOrExpression readQcEV(ExcelSheetPoint topLeft,GenerationContext context) throws SheetPointException{
		return read(topLeft,context,true,true);
	}
	public static QNameOrExpression readQnEV(ExcelSheetPoint topLeft,GenerationContext context) throws SheetPointException{
		return read(topLeft,context,true,false);
	}
	/**
	 * A null result means the keyword matched none of the accepted ones. For example, 'member'
	 * with allowVariable false falls through and returns null. For 'qname', the next cell holds a
	 * sheet point reference resolved in context.wb, and the QName is read from the cell it
	 * designates.
	 */
	private static QNameOrExpression read(ExcelSheetPoint topLeft,GenerationContext context,boolean allowVariable,boolean createMissing) throws SheetPointException{
		QNameOrExpression res=null;
		String ori=topLeft.getContentAsString();
		if (ori==null)
			throw new SheetPointAccessException("No value found on cell "+topLeft+" expected either 'QName' or 'XPath' followed by the QName SheetPoint or XPath in the next cell", topLeft);
		String v=ori.trim().toLowerCase();
		ExcelSheetPoint actualPoint=topLeft.clone().right(1);
		if ("qname".equalsIgnoreCase(v)){
			ExcelSheetPoint point=actualPoint.getContentAsSheetPoint(context.wb);
			QName q=context.tb.getQNameAtPoint(context,point,createMissing);
			res=new QNameOrExpression(q);
		}else if ("xpath".equalsIgnoreCase(v)){
			String xpath=actualPoint.getContentAsString();
			res=new QNameOrExpression(xpath);
		}else if (allowVariable && ("variable".equalsIgnoreCase(v) || "member".equalsIgnoreCase(v))){
			ExcelSheetPoint point=actualPoint.getContentAsSheetPoint(context.wb);
			QName q=context.tb.getQNameAtPoint(context,point,false);
			res=new QNameOrExpression(q);
			if ("variable".equalsIgnoreCase(v))
				res.setVariable();
		}
		return res;
	}
	
	public QNameOrExpression(QName qname) {
		type=Type.QName;
		this.qname=qname;
	}
	public QNameOrExpression(String xpath) {
		type=Type.XPath;
		this.expression=xpath;
	}
	public Type getType() {
		return type;
	}
	public String getExpression() {
		return expression;
	}
	public QName getQName() {
		return qname;
	}
	public String getLinkRole() {
		return linkRole;
	}
	public String getArcrole() {
		return arcrole;
	}
	public String getAxis() {
		return axis;
	}
	public void setLinkRole(String linkRole) {
		this.linkRole = linkRole;
	}
	public void setArcrole(String arcrole) {
		this.arcrole = arcrole;
	}
	public void setAxis(String axis) {
		this.axis = axis;
	}
	public void setVariable() {
		this.type=Type.Variable;
	}
	
	/**
	 * True as soon as any one of axis, link role or arcrole has been set.
	 */
	public boolean isExtended(){
		return (axis!=null || linkRole!=null || arcrole!=null);
	}
}
