package com.rs.xbrl.instructions.formula;

import com.rs.xbrl.instructions.GenerationContext;

/**
 * Base for assertion resources. The GenericResource hook is forwarded to executeAssertion.
 */
public abstract class FLAssertion extends GenericResource {
	
	public FLAssertion() {
	}

	/**
	 * At this point the resource can be created, since it is certain that the parameters and everything else are consistent.
	 * @param context
	 */
	@Override
	protected void executeResource(GenerationContext context) {
		executeAssertion(context);
	}
	
	protected abstract void executeAssertion(GenerationContext context);

}
