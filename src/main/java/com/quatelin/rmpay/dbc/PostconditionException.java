/*
 * Thrown by Dbc.ensure when its condition is false; unchecked through DbcException.
 */
package com.quatelin.rmpay.dbc;

public final class PostconditionException
		extends
		DbcException
{		
	private static final long serialVersionUID = 1L;

	public PostconditionException()
	{
		
	}
	
	public PostconditionException(String message)
	{
		super(message);
	}


}
