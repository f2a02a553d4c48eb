/*
 * Unchecked counterpart of TaxonomyBuilderException, for failures that need no throws clause. Each
 * constructor forwards its message or cause to RuntimeException.
 */
package com.rs.xbrl.instructions;

public class TaxonomyBuilderRuntimeException extends RuntimeException {
	
	private static final long serialVersionUID = 3573980517148999561L;


	public TaxonomyBuilderRuntimeException() {
		super();
	}
	
	public TaxonomyBuilderRuntimeException(String message) {
		super(message);
	}
	
	public TaxonomyBuilderRuntimeException(Throwable e) {
		super(e);
	}
	
	public TaxonomyBuilderRuntimeException(String message, Throwable e) {
		super(message, e);
	}

}
