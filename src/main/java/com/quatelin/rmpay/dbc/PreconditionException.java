/*
 * Thrown by Dbc.require when its condition is false; unchecked through DbcException.
 */
package com.quatelin.rmpay.dbc;

public final class PreconditionException
		extends
		DbcException
{		
	private static final long serialVersionUID = 1L;

	public PreconditionException()
	{
		
	}
	
	public PreconditionException(String message)
	{
		super(message);
	}


}
