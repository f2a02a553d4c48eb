/*
 * Holds a value read from a spreadsheet, tagged as either a literal string or an XPath expression.
 * read takes the keyword from the given cell and the value from the cell to its right. It returns
 * null when the keyword is neither 'string' nor 'xpath'.
 */
package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.util.workbooks.SheetPoint;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;

public class StringOrExpression {
	public enum Type{String,XPath};
	private Type type;
	private String value;
	
	public static StringOrExpression read(SheetPoint point,GenerationContext context) throws SheetPointAccessException{
		String v=point.getContentAsString();
		if (v==null)
			throw new SheetPointAccessException("No value found on cell "+point+" expected either 'String' or 'XPath' followed by the string or XPath in the next cell", point);
		v=v.trim().toLowerCase();
		// The value cell is read before the keyword is checked, so it is read even when the result
		// is null.
		String val=point.clone().right(1).getContentAsString();
		StringOrExpression res=null;
		if ("string".equalsIgnoreCase(v)){
			res=new StringOrExpression(val,Type.String);
		}else if ("xpath".equalsIgnoreCase(v)){
			res=new StringOrExpression(val,Type.XPath);
		}
		return res;
	}
	
	public StringOrExpression(String value,Type type) {
		this.type=type;
		this.value=value;
	}
	public Type getType() {
		return type;
	}
	/**
	 * getExpression and getString return the same field; the type tells which reading applies.
	 */
	public String getExpression() {
		return value;
	}
	public String getString() {
		return value;
	}
}
