/*
 * Thrown by Dbc.invariant when its condition is false; unchecked through DbcException.
 */
package com.quatelin.rmpay.dbc;

public final class InvariantException
		extends
		DbcException
{		
	private static final long serialVersionUID = 1L;

	public InvariantException()
	{
		
	}
	
	public InvariantException(String message)
	{
		super(message);
	}


}
