/*
 * Routes GenericResource's resource step to the executeFilter hook that each concrete filter
 * implements.
 */
package com.rs.xbrl.instructions.formula;

import com.rs.xbrl.instructions.GenerationContext;

public abstract class FLFilter extends GenericResource {
	
	public FLFilter(){
		
	}

	@Override
	protected void executeResource(GenerationContext context) {
		executeFilter(context);
	}
	
	protected abstract void executeFilter(GenerationContext context);

}
