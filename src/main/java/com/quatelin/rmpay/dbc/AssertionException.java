/*
 * Thrown by Dbc.assertion when its condition is false; unchecked through DbcException.
 */
package com.quatelin.rmpay.dbc;

public final class AssertionException
		extends
		DbcException
{		
	private static final long serialVersionUID = 1L;

	public AssertionException()
	{
		
	}
	
	public AssertionException(String message)
	{
		super(message);
	}


}
