package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.rs.xbrl.instructions.GenerationContext;

import java.util.List;

import javax.xml.namespace.QName;

import net.sf.saxon.value.BooleanValue;

/**
 * A parameter or variable definition that emits its own linkbase resource. getVarName gives the
 * name other filters use in their variable attributes.
 */
public interface VariableDefinition {

	/**
	 * Creates the variable resource and links it to the parent resource
	 * under the given variable name.
	 * 
	 * @param tfb
	 *            : table of filter - based fallback values if needed.<br>
	 *            This table is a table of all the variables specifying a match
	 *            to be able to resolve the complementary rule if needed.
	 * @return the variable resource, or <code>null</code> if the variable-set
	 *         arcrole type cannot be found
	 */
	public abstract XBRLResource createVariable(QName varName,
			XBRLResource parent, GenerationContext c,
			BooleanValue fillFallback, FallbackValuesTable tfb);

	public List<AspectOrFilter> getAspects();

	public QName getVarName();
	
	
	

}
