/*
 * Unchecked base of the four contract exceptions; catching it covers every Dbc check.
 */
package com.quatelin.rmpay.dbc;

public class DbcException
		extends
		RuntimeException
{
	
	private static final long serialVersionUID = 1L;

	public DbcException()
	{
	}
	
	public DbcException(String message)
	{
		super(message);
	}


}
