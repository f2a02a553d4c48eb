/*
 * Checked exception for taxonomy building. Each constructor passes its message or cause straight
 * to Exception.
 */
package com.rs.xbrl.instructions;

public class TaxonomyBuilderException extends Exception
{
	private static final long serialVersionUID = -1604452432023559415L;

	public TaxonomyBuilderException()
	{
		super();
	}

	public TaxonomyBuilderException(String message)
	{
		super(message);
	}

	public TaxonomyBuilderException(Throwable e)
	{
		super(e);
	}

	public TaxonomyBuilderException(String message, Throwable e)
	{
		super(message, e);
	}
}
