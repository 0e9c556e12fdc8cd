package com.quatelin.rmpay.cardutilities;

import com.quatelin.rmpay.dbc.AssertionException;
import com.quatelin.rmpay.dbc.Dbc;
import com.quatelin.rmpay.dbc.InvariantException;
import com.quatelin.rmpay.dbc.PostconditionException;
import com.quatelin.rmpay.dbc.PreconditionException;

import java.util.Locale;

/**
 * This class generates a sequence of card numbers that uniquely define the card
 * that has been produced. The general form of a card is 16 digits that comprise:
 * 
 *    3 digits reflecting the country code
 *    4 digits reflecting the agency code
 *    8 digits reflecting the unique card reference
 *    1 digit reflecting the checksum determined by evaluating the Luhn algorithm
 */
public class CardSequenceGeneration {
	private static final String CARD_UID_FORMAT = "%08d";
	private static final String AGENCY_FORMAT = "%04d";
	private static final String COUNTRY_FORMAT = "%03d";
	private static final int MAXIMUM_CARD_UID = 99999999;
	private static final int MINIMUM_CARD_UID = 1;
	
	/**
	 * This enumeration is a list of the supported countries. When further countries are required
	 * to be added, an addition to this enumeration is all that is required.
	 */
	public enum CountryCode {
		USA ("100");
		
		// class variables
		private String value;
		
		/**
		 * Class constructor
		 * 
		 * @param value Numeric format of country code represented by enumerated value.
		 */
		private CountryCode(String value) {
			this.value = value;
		}
		
		/**
		 * Get the numeric country code value.
		 * 
		 * @return the numeric country code value as a String reference.
		 */
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * This enumeration is a list of the supported agencies.
	 */
	public enum AgencyCode {
		HowardCounty("1000");
		
		// class variables
		private String value;
		
		/**
		 * Class constructor
		 * 
		 * @param value Numeric format of agency code represented by enumerated value.
		 */
		private AgencyCode(String value) {
			this.value = value;
		}
		
		/**
		 * Get the numeric agency code value.
		 * 
		 * @return the numeric agency code value as a String reference.
		 */
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * This enumeration is a list of the supported encryption types.
	 */
	public enum EncryptionType {
		TRIPLEDES ("3DES", "TripleDES"),
		AES("AES", "Advanced Encryption Standard"),
		UNKNOWN("UNKNOWN","Unknown");
		
		// class variables
		private String value;
		private String description;

		/**
		 * Class constructor
		 * 
		 * @param value return value when an enumerated type needs to be used in API signatures.
		 * @param description description formatted for suitability when suitable for displays.
		 */
		private EncryptionType(String value, String description) {
			this.value = value;
			this.description = description;
		}
		
		/**
		 * Get the String value for the enumerated value.
		 * 
		 * @return String format code value as reference to the specified Encryption type. This
		 * value is a suitable format for use in API signatures.
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Get the description format for the enumerated value.
		 * 
		 * @return String description as reference to the specified Encryption type. 
		 * This value is a suitable format for displays.
		 */		
		public String getDescription() {
			return description;
		}

		/**
		 * Return the enumerated type for the specified enumeration code string.
		 * 
		 * @param value string reference to the enumeration whose code value is required.
		 * 
		 * @return the Encryption enumeration for the specified code string. If the code
		 * string does not match to any known Encryption codes, a default of UNKNOWN is returned.
		 */
		public static EncryptionType enumReverseLookup(String value) {
			Dbc.require("Enum value must exist", value != null && value.length() > 0);
			EncryptionType[] types = EncryptionType.values();
			
			for (EncryptionType et : types) {
				if (value.equals(et.getValue())) {
					return et;
				}
			}
			
			return EncryptionType.UNKNOWN;
		}
	}

	
	/**
	 * CardSequenceGeneration class can only be used as a static class and therefore
	 * a constructor is not required for this class. It has been created to stop exposing
	 * the default class constructor for the static class implementation.
	 */
	private CardSequenceGeneration() {
		
	}
	
	/**
	 * Given a start and end sequence in the card number, return an array
	 * of textual card numbers in the general 16 digit pattern defined.
	 * 
	 * @param sequenceStart first card number to be returned once it adheres to the card generation rules.
	 * @param sequenceEnd last card number to be returned once it adheres to the card generation rules.
	 * 
	 * @param country Country to be used for the card structure.
	 * @param agency Agency to be used for the card structure.
	 * 
	 * @return Array of strings reflecting the generated card numbers.
	 * @throws CardUtilitiesException thrown if any errors occur during the checking process. The preconditions
	 * provide additional information with regards to the failure scenario if that is suitable for reporting.
	 */
	public static String[] generateCardSequence(int sequenceStart, int sequenceEnd, int country, int agency) throws CardUtilitiesException {
		String[] cards;
		
		try {
			Dbc.require("Card start sequence must be greater than 0 and less than or equal to the sequence end", sequenceStart >= MINIMUM_CARD_UID && sequenceStart <= sequenceEnd);
			Dbc.require("Card end sequence must be less than or equal to: " + MAXIMUM_CARD_UID, sequenceEnd >= MINIMUM_CARD_UID && sequenceEnd <= MAXIMUM_CARD_UID);
			Dbc.require("Country code must be greater than zero", country > 0);
			Dbc.require("Agency code must be greater than zero", agency > 0);
			
			cards = new String[sequenceEnd - sequenceStart + 1];
			
			for( int i = sequenceStart; i <= sequenceEnd; i++) {
				String nonEncodedCardNumber = String.format(Locale.US, COUNTRY_FORMAT, country) + String.format(Locale.US, AGENCY_FORMAT, agency) + String.format(Locale.US, CARD_UID_FORMAT, i);
				cards[i - sequenceStart] = nonEncodedCardNumber + CardCheckSum.calculateCheckDigit(nonEncodedCardNumber);
			}
		}
		catch (PreconditionException|PostconditionException|InvariantException|AssertionException e) {
			throw new CardUtilitiesException("DBC exception - check cause for actual DBC exception", e);
		}
		
		return cards;
	}
}
