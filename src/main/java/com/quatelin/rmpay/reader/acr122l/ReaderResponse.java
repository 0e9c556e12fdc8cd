package com.quatelin.rmpay.reader.acr122l;

import com.quatelin.rmpay.dbc.Dbc;
import com.quatelin.rmpay.hexutilities.Utilities;

/**
 * Slices fields out of reader responses written as hex bytes separated by single spaces, so byte n
 * starts at character 3n. Every offset below relies on that layout.
 */
public class ReaderResponse
{
	public static final String SAM_RESPONSE_MESSAGE_TYPE = "80";

	//data block position in return data
	public static final int RESPONSE_DATA_LENGTH_HEX_CODE_LENGTH = 12;
	/**
	 * Characters per byte, not counting the separating space. The 12-character length block above
	 * spans four bytes with their spaces.
	 */
	public static final int HEX_CODE_LENGTH = 2;
	public static final int HEX_RADIX = 16;
	public static final int READER_TO_HOST_BLOCK_LENGTH = 10;

	//APDU Checkpoints
	public static final String APDU_CMD_SUCCESS = "90 00";
	/**
	 * Both statuses keep the inner space, so they compare against the five-character tail from
	 * getPollingOperationStatus.
	 */
	public static final String APDU_CMD_FAILURE = "63 00";

	//Response types
	public enum ResponseType
	{
		SAM_ACTIVATION, 
		SAM_DEACTIVATION, 
		GET_FIRMWARE, 
		SET_LCD_BACKLIGHT_ON, 
		SET_LCD_BACKLIGHT_OFF, 
		SET_LCD_CONTRAST_DARKEST, 
		SET_LCD_CONTRAST_MEDIUM, 
		SET_LCD_CONTRAST_BRIGHTEST, 
		CLEAR_LCD_MESSAGE, 
		SET_LED_LIGHTS_ON, 
		SET_LED_LIGHTS_OFF, 
		SOUND_BUZZER, 
		DISPLAY_ASCII_SET_A, 
		DISPLAY_ASCII_SET_B, 
		DISPLAY_ASCII_SET_C, 
		CARD_POLLING, 
		CARD_KEY_AUTHENTICATION, 
		CARD_READ, 
		CARD_WRITE, 
		CARD_VALUE_CHANGE
	}

	//Reader error codes, matched by index with READER_ERROR_CODE_DESCRIPTIONS
	public static final String[] READER_ERROR_CODES = {
		"00", 
		"01", 
		"02", 
		"03", 
		"04", 
		"05", 
		"06", 
		"07", 
		"09", 
		"0A", 
		"0B", 
		"0D", 
		"0E", 
		"10", 
		"12", 
		"13", 
		"14", 
		"23", 
		"25", 
		"26", 
		"27", 
		"29", 
		"2A", 
		"2B", 
		"2C", 
		"2D", 
		"2E"}; 
	/**
	 * Must keep the same length and order as READER_ERROR_CODES, since lookup goes by shared
	 * index. There are 27 entries in each.
	 */
	public static final String[] READER_ERROR_CODE_DESCRIPTIONS = {
		"No error",
		"Time Out, the target has not answered",
		"A CRC error has been detected by the contactless UART",
		"A Parity error has been detected by the contactless UART",
		"During a Mifare anti-collision/select operation, an erroneous Bit Count has been detected",
		"Framing error during Mifare operation",
		"An abnormal bit-collision has been detected during bit wise anti-collision at 106 kbps",
		"Communication buffer size insufficient",
		"RF Buffer overflow has been detected by the contactless UART (bit BufferOvfl of the register CL_ERROR)",
		"Inactive communication mode, the RF field has not been switched on in time by the counterpart (as defined in NFCIP-1 standard)",
		"RF Protocol error (cf. reference [4], description of the CL_ERROR register)",
		"Temperature error: the internal temperature sensor has detected overheating and therefore has automatically switched off the antenna drivers",
		"Internal buffer overflow",
		"Invalid parameter (range, format, etc.)",
		"DEP Protocol: The chip configured in target mode does not support the\n    command received from the initiator (the command received is not one of the\n    following: ATR_REQ, WUP_REQ, PSL_REQ, DEP_REQ, DSL_REQ,\n    RLS_REQ, ref. [1]",
		"DEP Protocol/Mifare/ISO/IEC 14443-4: The data format does not match to the\nspecification. Depending on the RF protocol used, it can be:\n\u2022 Bad length of RF received frame,\n\u2022 Incorrect value of PCB or PFB,\n\u2022 Invalid or unexpected RF received frame,\n\u2022 NAD or DID incoherence.",
		"Mifare: Authentication error",
		"ISO/IEC 14443-3: UID Check byte is wrong",
		"DEP Protocol: Invalid device state, the system is in a state which does not allow the operation",
		"Operation not allowed in this configuration (host controller interface)",
		"This command is not acceptable due to the current context of the chip (Initiator vs. Target, unknown target number, Target not in the good state, etc.",
		"The chip configured as target has been released by its initiator",
		"ISO/IEC 14443-3B only: the ID of the card does not match, meaning that the expected card has been exchanged with another one",
		"ISO/IEC 14443-3B only: the card previously activated has disappeared",
		"Mismatch between the NFCID3 initiator and the NFCID3 target in DEP 212/424 kbps passive",
		"An over-current event has been detected",
		"NAD missing in DEP frame"
	};

	/**
	 * Only static helpers, so no instances.
	 */
	private ReaderResponse()
	{
	}

	//Returns out in ASCII if it successfully retrieved firmware otherwise null
	public static String getFirmwareInAscii(ReaderCommands.SAMInterface samInterface, String cardReaderResponse)
	{
		Dbc.require("Cardreader response must be specified", cardReaderResponse != null && cardReaderResponse.length() > 0);
		String returnFirmware = null;
		// Returns null rather than converting when the first or last byte doesn't match this
		// interface's framing.
		if(isValidSAMInterface(samInterface, cardReaderResponse))
		{
			returnFirmware = Utilities.convertHexToAscii(getResponseData(cardReaderResponse));
		}
		return returnFirmware;
	}
	
	/**
	 * Used to parse the response received from the reader for the Polling command. The response for the polling command
	 * adds additional debugging and segmented response information compared to other commands. The characters at
	 * positions 6 and 7 of the response text tell us how many tags are in the request field. If at least one tag
	 * was found, the rest of the response information is wrapped into the object.
	 */
	public static CardPollingResponseComponents getCardPollingResponseComponents(String responseData)
	{
		Dbc.require("Response Data must exist", (responseData != null && responseData.length() > 0)); //the basic checks for the response should be done when the raw response is handled.
		CardPollingResponseComponents dataComps = null;

		// The repeated check means an empty string never reaches the substring calls below.
		if(responseData != null && responseData.length() > 0)
		{
			dataComps = new CardPollingResponseComponents();
			dataComps.setTagsFound(getPollingTagsFound(responseData));

			// When no tag was found, only the tag count is filled and the other fields stay unset.
			if(dataComps.getTagsFound() > 0)
			{
				dataComps.setLengthUID(getPollingUIDLength(responseData));
				dataComps.setOperationStatus(getPollingOperationStatus(responseData));
				dataComps.setProlog(getPollingProlog(responseData));
				dataComps.setsEL_RES(CardCommands.CardType.enumReverseLookup(getPollingSEL_RES(responseData)));
				dataComps.setsENS_RES_ATQA(getPollingSENS_RES_ATQA(responseData));
				dataComps.setTargetNumber(getPollingTargetNumber(responseData));
				dataComps.setuID(getPollingUID(responseData));
			}
		}
		return dataComps;
	}
	
	/*
	 * Prolog is the first part of the response. it starts at position 0 and ends at 5
	 */
	static String getPollingProlog(String responseData)
	{
		Dbc.require("Cardreader response data must be specified", responseData != null && responseData.length() > 0);
		// Five characters: the first two bytes and the space between them.
		return responseData.substring(0, 5);
	}

	/*
	 * Returns the number of tags found, starting at position 6 and two characters long.
	 */
	static int getPollingTagsFound(String responseData)
	{
		Dbc.require("Cardreader response data must be specified", responseData != null && responseData.length() > 0);
		return Integer.parseInt(responseData.substring(6, 8), 16); //the count is returned as a hexadecimal string.
	}

	/*
	 * The target number is located at position 9 and is first byte after the tags found
	 */
	static String getPollingTargetNumber(String responseData)
	{
		Dbc.require("Cardreader response data must be specified", responseData != null && responseData.length() > 0);
		return responseData.substring(9, 11);
	}

	/*
	 * Then the SENS_RES_ATQA bytes start on position 12 and end on 16
	 */
	static String getPollingSENS_RES_ATQA(String responseData)
	{
		Dbc.require("Cardreader response data must be specified", responseData != null && responseData.length() > 0);
		// Two bytes with their inner space, e.g. "00 04".
		return responseData.substring(12, 17);
	}

	/*
	 * SEL_RES is located after the SENS_RES_ATQA bytes starting at position 18 and ending before 20
	 */
	static String getPollingSEL_RES(String responseData)
	{
		Dbc.require("Cardreader response data must be specified", responseData != null && responseData.length() > 0);
		return responseData.substring(18, 20);
	}

	/*
	 * The Length of the UID is located at position 21 and 22
	 */
	static int getPollingUIDLength(String responseData)
	{
		Dbc.require("Cardreader response data must be specified", responseData != null && responseData.length() > 0);
		// Parsed as hex, e.g. "07" gives 7 UID bytes.
		return Integer.parseInt(responseData.substring(21, 23), 16);
	}

	/*
	 * The UID starts at position 24; each of its bytes takes two hex characters plus a separating space.
	 */
	static String getPollingUID(String responseData)
	{
		Dbc.require("Cardreader response data must be specified", responseData != null && responseData.length() > 0);

		int uidLength = getPollingUIDLength(responseData);
		// The UID takes 3n − 1 characters: n bytes of two characters plus n − 1 spaces. For n = 4
		// that is characters 24 to 34, e.g. "AA BB CC DD".
		return responseData.substring(24, (24 + (uidLength * 2) + (uidLength - 1)));
	}

	/**
	 * This is the last series of characters in the response, the APDU status code (e.g. 90 00)
	 */
	static String getPollingOperationStatus(String responseData)
	{
		Dbc.require("Cardreader response data must be specified", responseData != null && responseData.length() > 0);
		// The last five characters: two status bytes and their space, e.g. "90 00".
		return responseData.substring(responseData.length() - 4 - 1, responseData.length());
	}

	public static ResponseComponents getResponseComponents(ReaderCommands.SAMInterface samInterface, String cardReaderResponse)
	{
		Dbc.require("Response must exist", cardReaderResponse != null && cardReaderResponse.length() > 0);
		ResponseComponents responseComps = null;
		// Returns null when the framing doesn't match the interface. Every field below comes from
		// fixed offsets.
		if(cardReaderResponse != null && cardReaderResponse.length() > 0 && isValidSAMInterface(samInterface, cardReaderResponse))
		{
			responseComps = new ResponseComponents();
			responseComps.setbChainParameter(getResponseChainParameter(cardReaderResponse));
			responseComps.setbError(getResponseError(cardReaderResponse));
			responseComps.setbSeq(getResponseBSeq(cardReaderResponse));
			responseComps.setbSlot(getResponseBSlot(cardReaderResponse));
			responseComps.setbStatus(getResponseStatus(cardReaderResponse));
			responseComps.setMessageCode(getMessageCode(cardReaderResponse));
			responseComps.setResponseChecksum(getMessageChecksum(cardReaderResponse));
			// Needs at least one data byte. With none, the response is 38 characters and the data
			// end index, 32, falls before its start of 33.
			responseComps.setResponseData(getResponseData(cardReaderResponse));
			// Taken from the length block, not from the size of the sliced data.
			responseComps.setResponseLength(getResponseDataLength(cardReaderResponse));
		}

		return responseComps;
	}

	/**
	 * Assumes the response is in Hex code format
	 * Uses the samInterface to check the appropriate response STX and ETX information.
	 * @param cardReaderResponse
	 *           - The string in Hex code formate of the cardreader response.
	 * @return true/false depending on whether the card reader response is valid or not.
	 */
	public static boolean isValidSAMInterface(ReaderCommands.SAMInterface samInterface, String cardReaderResponse)
	{
		Dbc.require("Cardreader response must be specified", cardReaderResponse != null && cardReaderResponse.length() > 0);
		boolean returnStatus = false;

		// The interface number indexes both SAM_STX and SAM_ETX. Only the first and last bytes are
		// compared; the checksum is not checked here.
		if(getResponseSTX(cardReaderResponse).equals(ReaderCommands.SAM_STX[samInterface.getInterfaceNo()]) && getResponseETX(cardReaderResponse).equals(ReaderCommands.SAM_ETX[samInterface.getInterfaceNo()]))
		{
			returnStatus = true;
		}

		return returnStatus;
	}

	/**
	 * Retrieves the STX code in Hexedecimal format from the response string provided. Position is found from the position of
	 * the STX byte defined as the first byte in the response (position - 0)
	 */
	static String getResponseSTX(String hexCode)
	{
		return hexCode.substring(0, 2);
	}

	/**
	 * Retrieves the ETX code in Hexedecimal format from the response string provided. The ETX byte is
	 * the last byte in the response.
	 */
	static String getResponseETX(String hexCode)
	{
		return hexCode.substring(hexCode.length() - 2, hexCode.length());
	}

	static String getMessageCode(String hexCode)
	{
		//The second byte (positions 3 and 4) contains the command or response being sent
		return hexCode.substring(3, 5);
	}

	/**
	 * The checksum is the byte before the ETX byte, counted from the end of the response buffer.
	 */
	static String getMessageChecksum(String hexCode)
	{
		// Characters length−5 to length−3, which skips the space and ETX. E.g. a tail of "CS ET"
		// yields "CS".
		return hexCode.substring(hexCode.length() - 4 - 1, hexCode.length() - HEX_CODE_LENGTH - 1);
	}

	/**
	 * The data length block starts at position 6; its first byte is the data length
	 */
	static int getResponseDataLength(String hexCode)
	{
		// Takes the first byte of the four-byte block at characters 6–17, e.g. "05 00 00 00" gives
		// 5.
		return Integer.parseInt(hexCode.substring(6, 6 + RESPONSE_DATA_LENGTH_HEX_CODE_LENGTH).substring(0, HEX_CODE_LENGTH), HEX_RADIX);
	}

	static String getResponseBSlot(String hexCode)
	{
		// bSlot through the chain parameter are single bytes, the 7th to 11th, starting at
		// characters 18, 21, 24, 27 and 30.
		return hexCode.substring(18, 20);
	}

	static String getResponseBSeq(String hexCode)
	{
		return hexCode.substring(21, 23);
	}

	static String getResponseStatus(String hexCode)
	{
		return hexCode.substring(24, 26);
	}

	static String getResponseError(String hexCode)
	{
		return hexCode.substring(27, 29);
	}

	static String getResponseChainParameter(String hexCode)
	{
		return hexCode.substring(30, 32);
	}

	static String getResponseData(String hexCode)
	{
		// Ends before the space, checksum, space and ETX (six characters). Data bytes keep their
		// inner spaces, e.g. "31 32" for two bytes.
		return hexCode.substring(33, hexCode.length() - HEX_CODE_LENGTH - 4); //starts to read the data after response positions... to the end of data block
	}

	/**
	 * The error code to return the description for.
	 * 
	 * @param errorCode - The hex code. This is only the 1 bytes worth of hex code
	 * @return String containing the error description. Null if no errorcode match was found.
	 */
	public static String getCardReaderErrorDescription(String errorCode)
	{
		Dbc.require("Error Code must be specified and be a valid Hex code", errorCode != null && Utilities.isHexNumber(errorCode));
		String returnDescription = null;

		for(int i = 0; i < READER_ERROR_CODES.length; i++)
		{
			// The match is exact and case-sensitive, so "0a" finds nothing and null is returned.
			if(READER_ERROR_CODES[i].equals(errorCode))
			{
				returnDescription = READER_ERROR_CODE_DESCRIPTIONS[i];
				break;
			}
		}

		return returnDescription;
	}

}
