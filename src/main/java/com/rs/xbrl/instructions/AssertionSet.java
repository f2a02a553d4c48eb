/*
 * Emits a validation assertionSet resource into the context's current extended link each time the
 * assertion executes.
 */
package com.rs.xbrl.instructions;

import com.ihr.xbrl.om.exLinks.XBRLResource;
import com.rs.xbrl.instructions.formula.FLAssertion;

import javax.xml.namespace.QName;

public class AssertionSet extends FLAssertion {

	protected void executeAssertion(GenerationContext gc) {
		XBRLResource assertion = new XBRLResource(gc.exlb, new QName("http://xbrl.org/2008/validation", "assertionSet", "validation"), false);		
		// The resource content is set through inherited handling before addToLinkbase runs.
		doResource(gc, assertion);
		addToLinkbase(gc, assertion);
	}	
}
