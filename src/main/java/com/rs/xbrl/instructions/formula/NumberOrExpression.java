package com.rs.xbrl.instructions.formula;

import com.ihr.xbrl.util.workbooks.SheetPoint;
import com.ihr.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.instructions.GenerationContext;

/**
 * Holds either a number or an XPath string. getType tells which getter is meaningful; the other
 * one returns null or 0.0.
 */
public class NumberOrExpression {
	public enum Type {Number, XPath};
	
	private Type type;
	private String expression;
	private double number;
	
	public NumberOrExpression (String expression) {
		type = Type.XPath;
		this.expression = expression;
	}
	
	public NumberOrExpression (double number) {
		type = Type.Number;
		this.number = number;
	}
	
	
	/***
	 * read a number or XPath expression
	 * 
	 * @param sp first cell with the keyword "Number" or "XPath"
	 * @param context
	 * @return the value read, or null if the keyword is neither "Number" nor "XPath"
	 * @throws SheetPointAccessException
	 */
	static public NumberOrExpression read (SheetPoint sp, GenerationContext context) throws SheetPointAccessException {
		String keyw = sp.getContentAsString();
		
		if (keyw == null)
			throw new SheetPointAccessException ("No value found on cell " + sp + " expected either 'Number' or 'XPath' followed by the number or XPath in the next cell", sp);
		
		// The keyword is trimmed and lowercased, so " Number " and "XPATH" are both accepted.
		keyw = keyw.trim().toLowerCase();
		// The value is taken from the cell just right of the keyword.
		sp = sp.clone().right(1);
		
		NumberOrExpression result = null;
		
		if ("number".equalsIgnoreCase(keyw)) {
			double x = sp.getContentAsDouble();
			result = new NumberOrExpression (x);
		} else if ("xpath".equalsIgnoreCase(keyw)) {
			keyw = sp.getContentAsString();
			result = new NumberOrExpression(keyw);
		}
		
		// Any keyword other than number or xpath returns null, so callers must check the result
		// before using it.
		return result;
	}

	public Type getType() {
		return type;
	}

	public String getExpression() {
		return expression;
	}

	public double getNumber() {
		return number;
	}
}
