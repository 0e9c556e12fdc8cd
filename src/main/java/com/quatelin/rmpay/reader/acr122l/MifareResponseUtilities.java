/*
 * Splits hex-string reader responses into their parts and recognises a Mifare Classic 1K
 * manufacturer block. Responses are space-separated hex at three characters per byte, so every
 * offset below is a character position. getResponseDataComponents runs the four slicing helpers
 * over the same string, and getManufacturerBlock locates the SAK and ATQA bytes, then cuts the UID
 * and checksum before them and the manufacturer code after.
 */
package com.quatelin.rmpay.reader.acr122l;

import com.quatelin.rmpay.dbc.Dbc;
import com.quatelin.rmpay.hexutilities.Utilities;

public class MifareResponseUtilities {

	public static final String CLASSIC_1K_SAK = "08";

	public static final String CLASSIC_4K_SAK = "18";

	public static final String CLASSIC_ULTRALIGHT_SAK = "00";

	public static final String CLASSIC_DESFIRE_SAK = "20";

	public static final String CLASSIC_1K_ATQA = "04 00";

	public static final String CLASSIC_DESFIRE_ATQA = "44 03";

	public static final String CLASSIC_4K_ATQA = "02 00";

	public static final String CLASSIC_ULTRALIGHT_ATQA = "44 00";

	public static final String BLOCK_CODE_SEPARATOR = " ";
	
	public static final int FAILED_TO_FIND_STRING = -1;
		
	/**
	 * A 16-byte block written as hex pairs joined by single spaces: 16*2 + 15 = 47 characters.
	 */
	public static final int MIFARE_BLOCK_SIZE = 47;
	
	private MifareResponseUtilities() {

	}

	public static MifareResponseComponents getResponseDataComponents(
			String responseData) {
		Dbc.require("Response data payload must be specified", responseData != null
				&& responseData.length() > 0);
		
		MifareResponseComponents responseComps = new MifareResponseComponents();
		
		responseComps.setProlog(getProlog(responseData));
		responseComps.setStatusCode(getStatusCode(responseData));
		responseComps.setBlockValue(getBlockValue(responseData));
		responseComps.setCommandStatus(getCommandStatus(responseData));
		
		return responseComps;
	}
	
	static String getProlog(String responseData) {
		return responseData.substring(0, 5);
	}

	static String getCommandStatus(String responseData) {
		int stringLength = responseData.length();
		return responseData.substring(stringLength - 5, stringLength);
	}

	/**
	 * Third byte, at characters 6-7; the response needs at least 8 characters or substring throws.
	 */
	static String getStatusCode(String responseData) {
		return responseData.substring(6, 8);
	}
	
	/**
	 * Skips the 9 characters of the first three bytes and the trailing 6 of the last two bytes. A
	 * 21-byte response is 62 characters long, so this returns characters 9 to 56, a 47-character
	 * block; a five-byte response with no data yields null.
	 */
	static String getBlockValue(String responseData) {
		int stringLength = responseData.length();
		String returnData = null;
		
		if (stringLength - 6 > 9) {
			returnData = responseData.substring(9, stringLength - 6);
		}
		return returnData;
	}
	
	public static MifareManufacturerComponents getManufacturerBlock( String blockValue) {

		Dbc.require("Manufacturer block data must be specified and have a length of 47", blockValue != null &&  MIFARE_BLOCK_SIZE == blockValue.length());

		int sakATQAIndex = testMifare1KCard(blockValue);
		MifareManufacturerComponents manuComps = null;
		
		if ( FAILED_TO_FIND_STRING != sakATQAIndex) {
			manuComps = new MifareManufacturerComponents();
			manuComps.setSakCode(CLASSIC_1K_SAK);
			manuComps.setAtqaCode(CLASSIC_1K_ATQA);
			
			// With the pattern at index 15, as in "AA BB CC DD EE 08 04 00 ...", the UID is
			// characters 0-10, the checksum is 12-13, and the manufacturer code starts at 24.
			manuComps.setLrcCheckSum(blockValue.substring(sakATQAIndex - 3, sakATQAIndex - 1));
			manuComps.setUniqueID(blockValue.substring(0, sakATQAIndex - 4));
			manuComps.setManufacturerCode(blockValue.substring(sakATQAIndex + 9, blockValue.length()));
		}

		return manuComps;
	}

	static int testMifare1KCard(String blockValue) {
		String sakATQAId = "08 04 00";
		return blockValue.indexOf(sakATQAId);
	}
	
	static int testMifare4KCard(String blockValue) {
		String sakATQAId = "18 02 00";
		return blockValue.indexOf(sakATQAId);
	}

	public static String getBlockValueAscii(String blockValue) {
		Dbc.require("Card block value must be specified and of length 47", blockValue!=null && MIFARE_BLOCK_SIZE == blockValue.length());
		
		return Utilities.convertHexToAscii(blockValue);
	}
	
	
}
