package com.quatelin.rmpay.cardutilities;

import com.quatelin.rmpay.dbc.AssertionException;
import com.quatelin.rmpay.dbc.Dbc;
import com.quatelin.rmpay.dbc.InvariantException;
import com.quatelin.rmpay.dbc.PostconditionException;
import com.quatelin.rmpay.dbc.PreconditionException;

/** 
 * This class provides functionality to calculate a valid check sum digit for a 
 * 15 digit numeric card number. Additionally, a check sum for a 16 digit numeric 
 * card number can be validated. 
 */
public class CardCheckSum {
	static final int ZERO_DIGIT = 0;
	static final int MODULUS_TWO = 2;
	static final int MAXIMUM_SINGLE_DIGIT = 9;
	static final int ROUTE_MATCH_CARD_NUMBER_LENGTH = 16;
	static final int CARD_NUMBER_RADIX = 10;
	
	/**
	 * CardCheckSum constructor is not required and is therefore marked private to force usage
	 * as static class.
	 */
	private CardCheckSum() {
		
	}
	
	/**
	 * Given a 16 digit numeric card number, validate the check digit against the rest of
	 * the card number.
	 * 
	 * @param cardNumber card number to be validated for correct formating and check digit value.
	 * 
	 * @return true if the card check digit is valid; otherwise false.
	 * 
	 * @throws CardUtilitiesException thrown if any errors occur during the checking process. The invalid message
	 * preconditions identify the issues to assist with root cause analysis.
	 */
	public static boolean isCardNumberCheckSumValid(String cardNumber) throws CardUtilitiesException {
		boolean validCardNumber = false;
		int checkSumDigit;
		int calculateCheckDigit;
		
		try {
			Dbc.require("Card Number must be specified and correct length of " + ROUTE_MATCH_CARD_NUMBER_LENGTH + " digits", cardNumber != null && ROUTE_MATCH_CARD_NUMBER_LENGTH == cardNumber.length());
			Dbc.require("Card Number must be numeric", isCardNumberNumeric(cardNumber));

			checkSumDigit = getCheckSumDigit(cardNumber);
			calculateCheckDigit = calculateCheckDigit(cardNumber.substring(0, ROUTE_MATCH_CARD_NUMBER_LENGTH-1));

			if (checkSumDigit == calculateCheckDigit) {
				validCardNumber = true;
			}
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
		
		return validCardNumber;
	}
	
	/**
	 * Pass in a 15 digit card number to be used to determine the adjacent 16 check sum digit. The check sum digit
	 * is determined by the "Luhn Check".
	 * 
	 * @param cardNumber 15 digit numeric identifying the payment card.
	 * @return the valid checksum digit will be returned as a single integer digit between 0 and 9.
	 * @throws CardUtilitiesException thrown if any errors occur during the checking process. The preconditions
	 * provide additional information with regards to the failure scenario if that is suitable for reporting.
	 */
	public static int calculateCheckDigit(String cardNumber) throws CardUtilitiesException {
		int returnCheckDigit = ZERO_DIGIT;
		int modulusResult;
		
		try {
			Dbc.require("Card Number must be specified and correct length of " + (ROUTE_MATCH_CARD_NUMBER_LENGTH - 1) + " digits", cardNumber != null && cardNumber.length() == (ROUTE_MATCH_CARD_NUMBER_LENGTH - 1));
			Dbc.require("Card Number must be numeric", isCardNumberNumeric(cardNumber));
			
			// iterate in the Luhn algorithm to determine the appropriate check digit
			for (int i = ROUTE_MATCH_CARD_NUMBER_LENGTH - 1; i > ZERO_DIGIT; i--) {
				int digit = Integer.parseInt(cardNumber.substring(i - 1, i));
				
				// odd positions double otherwise add to running total
				if ((i % MODULUS_TWO) != ZERO_DIGIT) {
					returnCheckDigit += doubleOperation(digit);
				}
				else{
					returnCheckDigit += digit;
				}
			}
			
			// check for zero remainder and ensure that a positive check digit is returned
			modulusResult = returnCheckDigit % CARD_NUMBER_RADIX;
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
		
		// only get here if neither of the pre-condition errors are thrown
		if (modulusResult != ZERO_DIGIT) {
			returnCheckDigit = CARD_NUMBER_RADIX - modulusResult;
		}
		else{
			returnCheckDigit = ZERO_DIGIT;
		}

		return returnCheckDigit;
	}
	
	/**
	 * Get the 16th digit of the card number representing the checksum digit.
	 * 
	 * @param cardNumber 16 digit card number for extracting the check sum digit.
	 * @return the 16th digit of the numeric string representing the card checksum
	 * digit. 
	 */
	static int getCheckSumDigit(String cardNumber) {
		Dbc.require("Card Number must be specified and correct length of " + ROUTE_MATCH_CARD_NUMBER_LENGTH + " digits", cardNumber != null && ROUTE_MATCH_CARD_NUMBER_LENGTH == cardNumber.length());
		Dbc.require("Card Number must be numeric", isCardNumberNumeric(cardNumber));		

		return Integer.parseInt(cardNumber.substring(ROUTE_MATCH_CARD_NUMBER_LENGTH-1, ROUTE_MATCH_CARD_NUMBER_LENGTH));
	}	
	
	/**
	 * Check that the string passed in is of a numeric format.
	 * 
	 * @param cardNumber Card Number string to be validated to ensure all numeric characters.
	 * @return <true> if the cardNumber string parameter is entirely numeric characters; otherwise
	 * <false> is returned.
	 */
	static boolean isCardNumberNumeric(String cardNumber) {
		boolean isNumeric = false;
		
		try {
			Double.parseDouble(cardNumber);
			isNumeric = true;

			// reject signs, exponents, suffixes and whitespace that the double parser accepts
			for (int i = 0; i < cardNumber.length(); i++) {
				if (!Character.isDigit(cardNumber.charAt(i))) {
					isNumeric = false;
					break;
				}
			}
		} catch (NumberFormatException e) {
		   // not numeric
		}		
		return isNumeric;
	}
	
	/**
	 * Double the passed in card digit. If the card digit is greater than a single digit
	 * then adjust the digit to ensure it complies with a single digit format.
	 * @param value incrementally used in the 15 digit card number to get the checksum digit.
	 * 
	 * @return doubles the passed in value and adjusts the return value to ensure that it 
	 * stays within a single digit.
	 */
	static int doubleOperation(int value) {
		int returnValue; 

		returnValue = value * MODULUS_TWO;
		
		// check that the initial digit value does not exceed single precision
		if (returnValue > MAXIMUM_SINGLE_DIGIT) {
			returnValue = returnValue - MAXIMUM_SINGLE_DIGIT;
		}
		
		return returnValue;
	}
}
