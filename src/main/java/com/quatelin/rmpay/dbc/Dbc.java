/*
 * Static contract checks: require, ensure, invariant and assertion each throw their own
 * DbcException subclass when the condition is false, with or without a message, and do nothing
 * otherwise. Because these exceptions are unchecked, callers decide whether to catch them, as
 * TripleDESEncryption does by wrapping them.
 */
package com.quatelin.rmpay.dbc;

public final class Dbc
{
    /**
     * A private constructor means the class is only used through its static methods.
     */
    private Dbc()
    {
    }

    public static void require(boolean condition)
	{
		if (!condition)
		{
			throw new PreconditionException();
		}
	}
	
	public static void require(String    message,
					           boolean   condition)
	{
		if (!condition)
		{
			throw new PreconditionException(message);
		}
	}

	public static void ensure(boolean condition)
	{
		if (!condition)
		{
			throw new PostconditionException();
		}
	}
	
	public static void ensure(String    message,
				              boolean   condition)
	{
		if (!condition)
		{
			throw new PostconditionException(message);
		}
	}
	
	public static void invariant(boolean condition)
	{
		if (!condition)
		{
			throw new InvariantException();
		}
	}
	
	public static void invariant(String 	message,
					             boolean    condition)
	{
		if (!condition)
		{
			throw new InvariantException(message);
		}
	}
    
    public static void assertion(boolean condition)
	{
		if (!condition)
		{
			throw new AssertionException();
		}
	}
	
	public static void assertion(String 	message,
					             boolean    condition)
	{
		if (!condition)
		{
			throw new AssertionException(message);
		}
	}

}
