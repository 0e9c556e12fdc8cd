/*
 * Static helpers for converting between bytes and hex text and for filling APDU command templates.
 * Bytes become spaced upper-case hex pairs through toHexString. Hex text goes back through
 * hexStringToBytes, which validates each digit with isHexNumber and packs each pair with
 * uniteBytes; the display, ASCII and integer converters build on these. APDU templates hold
 * placeholder tokens that the insert methods replace. Each public method checks its input through
 * Dbc, and bad hex digits can also raise NumberFormatException.
 */
package com.quatelin.rmpay.hexutilities;

import com.quatelin.rmpay.dbc.Dbc;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public class Utilities {
	private static final String HEX_ZERO_PADDING = "0";
	private static final String HEX_SPACE_PADDING = " ";
	private static final char HEX_ALPHA_LOWER_MINIMUM = 'a';
	private static final char HEX_ALPHA_LOWER_MAXIMUM = 'f';
	private static final char HEX_ALPHA_UPPER_MINIMUM = 'A';
	private static final char HEX_ALPHA_UPPER_MAXIMUM = 'F';
	private static final char HEX_NUMERIC_MINIMUM = '0';
	private static final char HEX_NUMERIC_MAXIMUM = '9';

	/**
	 * Placeholders inside APDU command templates, replaced by insertAPDUKeyType and
	 * insertAPDUCardBlock.
	 */
	public static final String KEY_TYPE_TOKEN = "<key-type>";
	public static final String SECTOR_BLOCK_TOKEN = "<sector-block>";
	public static final byte NULL_BYTE = 0x00;
	
	private Utilities() {
		// Static class - ensure no instances can be created
	}

	public static String toHexString(byte[] array) {
		Dbc.require("Byte array must be specified and have at least one element",
				   (array != null) && (array.length > 0));

		StringBuffer bufferString = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// Masking with 0xFF stops sign extension: without it the byte -1 would print as
			// ffffffff instead of ff.
			String hexChar = Integer.toHexString(array[i] & 0xFF);
			// A single digit gets a leading zero so each byte takes two characters; for example
			// {0x0A, 0xFF} gives "0A FF" once trim removes the final space.
			if (hexChar.length() == 1) {
				hexChar = HEX_ZERO_PADDING + hexChar;
			}

			bufferString.append(hexChar.toUpperCase(Locale.US) + " ");
		}

		Dbc.ensure("Hex string value must exist", bufferString.length() > 0);

		return bufferString.toString().trim();
	}
	
	/**
	 * Compares the raw byte against the ASCII ranges 0-9, A-F and a-f.
	 */
	private static boolean isHexNumber(byte value) {
		
		boolean returnValue = false;
		
		if ((value >= HEX_NUMERIC_MINIMUM) && (value <= HEX_NUMERIC_MAXIMUM) ||
		    (value >= HEX_ALPHA_UPPER_MINIMUM) && (value <= HEX_ALPHA_UPPER_MAXIMUM) ||
		    (value >= HEX_ALPHA_LOWER_MINIMUM) && (value <= HEX_ALPHA_LOWER_MAXIMUM)) {

			returnValue = true;
		}
		
		return returnValue;
	}

	public static boolean isHexNumber(String hexValue) {
		
		Dbc.require("Hex value must be specified",
					(hexValue != null) && (hexValue.length() > 0));

	    boolean isHex = true;
	    for (int i = 0; i < hexValue.length(); i++) {
	        char character = hexValue.charAt(i);
	        if (!isHexNumber((byte)character)) {
	            isHex = false;
	            break;
	        }
	    }
	    
	    return isHex;
	}

	private static byte uniteBytes(byte src0, byte src1) {

		// Byte.decode reads one hex digit as 0 to 15, the shift by 4 moves it to the high nibble,
		// and the compound assignment narrows it back to a byte. For "A5", 10 becomes 160, stored
		// as -96, and -96 XOR 5 is the byte 0xA5; XOR works because the two nibbles never overlap.
		byte highNibble = Byte.decode("0x" + new String(new byte[] { src0 }));
		highNibble <<= 4;
		
		byte lowNibble = Byte.decode("0x" + new String(new byte[] { src1 }));
		return (byte) (highNibble ^ lowNibble);
	}

	public static byte[] hexStringToBytes(String input) throws NumberFormatException {
		
	    Dbc.require("Hex value must be specified",
	    		    (input != null) && (input.length() > 0));
	    		    
		int len = input.length();
		// Each byte needs two digits, and the loop reads i + 1, so an odd length is rejected with
		// InvariantException.
		Dbc.invariant("Hex value length should be an even number", len % 2 == 0);

		byte[] returnArray = new byte[len / 2];
		byte[] inputBytes = input.getBytes();
		int i;
		
		for (i = 0; i < len; i += 2) {

			// Both digits are checked before uniteBytes, so Byte.decode only ever sees hex digits;
			// a bad pair raises NumberFormatException.
			if (isHexNumber(inputBytes[i]) && isHexNumber(inputBytes[i + 1])) {
				returnArray[i / 2] = uniteBytes(inputBytes[i], inputBytes[i + 1]);
			} else {
				throw new NumberFormatException("string contained invalid value");
			}
		}

		Dbc.ensure("Byte array must exist", returnArray.length > 0);
		
		return returnArray;
	}
	
	public static byte[] convertDisplayInHexToBytes(String displayHex) {
		
		Dbc.require("Hex value must exist",
				    (displayHex != null) && (displayHex.length() > 0));

		byte[] returnCommand = null;
		
		// Spaces and newlines are removed, so display text like "0A FF" converts to {0x0A, 0xFF}.
		String command = displayHex.replace(" ", "").replace("\n", "");
		
		// If the cleaned text is empty, has an odd length or is not hex, returnCommand stays null
		// and the ensure below raises PostconditionException.
		if (!command.isEmpty() && (command.length() % 2 == 0) && isHexNumber(command)) {
			returnCommand = hexStringToBytes(command);
		}
		
		Dbc.ensure("Byte array must exist",
			       (returnCommand != null) && (returnCommand.length > 0));

		return returnCommand;
	}
	
	public static String insertAPDUCardBlock(String apduCommand, String block) {
		
		Dbc.require("APDU command must exist and contain substitution token",
				    (apduCommand != null) && (apduCommand.length() > 0) && (apduCommand.contains(SECTOR_BLOCK_TOKEN)));
	    Dbc.require("Block value must exist",
	    		    (block != null) && (block.length() > 0));
	    		    
		// replace substitutes every occurrence of the token, so the ensure below holds even for
		// templates that contain it more than once; "X<sector-block>Y" with "04" gives "X04Y".
		String returnCommand = apduCommand.replace(SECTOR_BLOCK_TOKEN, block);
		
		Dbc.ensure("APDU command block token must have been substituted",
				   (returnCommand != null) && (returnCommand.length() > 0) && !(returnCommand.contains(SECTOR_BLOCK_TOKEN)));
		
		return returnCommand;
	}
	
	public static String insertAPDUKeyType(String apduCommand, String keyType) {
		
		Dbc.require("APDU command must exist and contain substitution token",
				    (apduCommand != null) && (apduCommand.length() > 0) && (apduCommand.contains(KEY_TYPE_TOKEN)));
	    Dbc.require("Key value must exist",
	    		    (keyType != null) && (keyType.length() > 0));
	    		    
		// Same substitution and checks as insertAPDUCardBlock, applied to the key-type token.
		String returnCommand = apduCommand.replace(KEY_TYPE_TOKEN, keyType);

		Dbc.ensure("APDU command key token must have been substituted",
				   (returnCommand != null) && (returnCommand.length() > 0) && !(returnCommand.contains(KEY_TYPE_TOKEN)));

		return returnCommand;
	}
	
	public static String convertAsciiToHex(String asciiValue) throws UnsupportedEncodingException {
		
		Dbc.require("Ascii value must be valid",
				    (asciiValue != null) && (asciiValue.length() > 0));

		String returnCommand = null;
		if (asciiValue != null) {
			// "AB" becomes the bytes 0x41 0x42 and then "41 42"; getBytes encodes characters
			// outside ASCII as '?'.
			byte[] values = asciiValue.getBytes("US-ASCII");
			returnCommand = Utilities.toHexString(values).trim();
		}

		Dbc.ensure("Returned Hex value must exist",
			       (returnCommand != null  && (returnCommand.length() > 0)));

		return returnCommand;
	}
	
	public static String convertHexToAscii(String hexValue) {
		Dbc.require("Hex value must be valid",
				    (hexValue != null) && (hexValue.length() > 0));

		String returnCommand = null;
		// Spaces are stripped so output of convertAsciiToHex, such as "41 42", converts straight
		// back to "AB"; the bytes are decoded with the platform default charset.
		String actualHexValue = hexValue.replaceAll(" ", "");
		
		if (hexValue != null) {
			byte[] values = Utilities.hexStringToBytes(actualHexValue);
			returnCommand = new String(values);
		}
		
		Dbc.ensure("Returned Ascii value must exist",
			       (returnCommand != null) && (returnCommand.length() > 0));

		return returnCommand;

	}
	
	public static String modifyHexValue(String hexValue, int modifier) {
		Dbc.require("Hex value must be valid",
				    (hexValue != null) && (hexValue.length() > 0));

		String returnHexValue = null;
		// The whole string is read as one base-16 int, so it must fit in an int. "0F" with
		// modifier 1 gives 16, returned as "10"; leading zeros are not kept, so "0F" with -14
		// gives "1". A negative sum leaves the value null, and the ensure raises
		// PostconditionException.
		int decimalValue = Integer.parseInt(hexValue, 16);
		if ((decimalValue + modifier) >= 0) {
			returnHexValue = Integer.toHexString(decimalValue + modifier);
		}

		Dbc.ensure("Returned Hex value must exist",
			       (returnHexValue != null) && (returnHexValue.length() > 0));

		return returnHexValue.toUpperCase();

	}
	
	// Return a new byte array from char array
	// Assumes UTF-8 encoding is required
	public static byte[] toBytes(char[] chars) {
		
		Dbc.require("Character array must be specified",
				    (chars != null) && (chars.length > 0));

		CharBuffer charBuffer = CharBuffer.wrap(chars);
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
		// encode can return a buffer whose backing array is larger than its content, so only the
		// range from position to limit is copied.
		return Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
	}

	public static String convertIntegerToHex(int[] integers) {
		Dbc.require("Integer array must be specified",
				    (integers != null) && (integers.length > 0));

		StringBuffer hexNumbers = new StringBuffer();

		for (int element : integers) {
		    // {5, 255} gives "05 FF"; values above 255 give more than two digits, and negative
		    // values give eight.
		    String hexNum = Integer.toHexString(element).toUpperCase();
          
		    if (1 == hexNum.length()) {
              hexNum = HEX_ZERO_PADDING + hexNum;
		    }

		    hexNumbers.append(hexNum + " ");
		}
		
		return hexNumbers.toString().trim();
	}
	
	public static String convertIntegerToHexWithoutLeadingZero(int integerValue) {
		Dbc.require("Integer value cannoit be negative", integerValue >= 0);

		// No padding is added: 10 gives "A" and 255 gives "FF".
		return Integer.toHexString(integerValue).toUpperCase().trim();
	}


	public static byte exclusiveOR(byte[] byteArray) {
		
		Dbc.require("byte array must exist and have at least two elements",
				    (byteArray != null) && (byteArray.length > 1));
	
		// Starts from the first byte and folds each following byte in with XOR, so {0x01, 0x02,
		// 0x04} gives 0x07; a single-byte array is rejected rather than returned.
		byte returnByte = byteArray[0];
		
		for (int i = 0; i < (byteArray.length) - 1; i++) {
			returnByte = (byte) (byteArray[i+1] ^ returnByte);
		}
		
		return returnByte;
	}
	
	/**
	 * Source of padding for addTrailingSpaces, whose length caps how many spaces can be added.
	 */
	static final String SPACE_FILL = "                                                            ";
	static final String ZERO_FILL =  "000000000000000000000000000000000000000000000000000000000000";

	public static String addTrailingSpaces(String value,
										   int    maxLength) {
		
		// "AB" with maxLength 5 gives "AB" plus three spaces, and equal lengths return the value
		// unchanged; value is dereferenced here, so it must be non-null.
		Dbc.require("Space filled string limit must be greater than or equal to the original string length",
			 	    value.length() <= maxLength);
		Dbc.require("Space filled string requirement greater than " + SPACE_FILL.length(),
			 	    maxLength - value.length() <= SPACE_FILL.length());

		String returnValue = value;
		
		int spaceFillLength = maxLength - value.length();
		if (spaceFillLength > 0) {
			returnValue = value + SPACE_FILL.substring(0, spaceFillLength);
		}

		return returnValue;
	}
}
