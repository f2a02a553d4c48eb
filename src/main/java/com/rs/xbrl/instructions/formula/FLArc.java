/*
 * Abstract arc base that adds nothing to GenericRelationship beyond a no-argument constructor.
 */
package com.rs.xbrl.instructions.formula;

public abstract class FLArc extends GenericRelationship {
	
	
	public FLArc() {
	}
}
