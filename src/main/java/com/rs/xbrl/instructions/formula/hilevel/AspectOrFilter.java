/*
 * Contract for one parsed aspect or filter item: it yields an aspect fragment from a DTS, a filter
 * resource from a generation context, or both.
 */
package com.rs.xbrl.instructions.formula.hilevel;

import com.ihr.xbrl.om.DTSContainer;
import com.ihr.xbrl.om.XMLFragment;
import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.rs.xbrl.instructions.GenerationContext;

public interface AspectOrFilter
{
	public XMLFragment getAspectFragment(DTSContainer dts);
	public XBRLResource getFilterFragment(GenerationContext ctx);
	@Override
	public String toString();
}
