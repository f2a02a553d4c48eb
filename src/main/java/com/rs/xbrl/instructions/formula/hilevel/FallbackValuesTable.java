/*
 * Maps QNames read from a table's key column to value-cell text.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import java.util.HashMap;

import javax.xml.namespace.QName;

public class FallbackValuesTable extends HashMap<QName, String> {

	private static final long serialVersionUID = 3246662343690485901L;

}
