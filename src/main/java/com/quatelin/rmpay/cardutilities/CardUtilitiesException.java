package com.quatelin.rmpay.cardutilities;

import com.quatelin.rmpay.dbc.DbcException;

/**
 * This exception is used to capture checked/invalid exceptions across the card utilities classes.
 */
public final class CardUtilitiesException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Class constructor for wrapping a DbcException.
	 * 
	 * @param message ease of use reference when defining the exception.
	 * @param exception source exception causing the CardUtilitiesException. Set to <code>null</code> if the
	 * causing exception does not exist.
	 */
	public CardUtilitiesException(String message, DbcException exception) {
		super(message, exception);
	}
	
	/**
	 * Class constructor for wrapping any other exception, such as an algorithm exception.
	 * 
	 * @param message ease of use reference when defining the exception.
	 * @param exception source exception causing the CardUtilitiesException. Set to <code>null</code> if the
	 * causing exception does not exist.
	 */
	public CardUtilitiesException(String message, Exception exception) {
		super(message, exception);
	}	
}
