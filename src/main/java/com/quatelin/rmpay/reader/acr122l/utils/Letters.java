/*
 * Turns display text into a space-separated list of two-digit hex codes, one per character, padded
 * with "00" codes to 15 characters. match picks each code from fixed codes for space, dot and
 * dollar, the digit table, or the two letter maps built once when the class loads.
 */
package com.quatelin.rmpay.reader.acr122l.utils;

import java.util.HashMap;

public class Letters
{
	private static final String SPACE_CODE = "00";
	private static final String DOT_SIGN_CODE = "2E";
	private static final String DOLLAR_SIGN_CODE = "24";
	private static final String LOWER_CASE_CODE_A = "6";
	private static final String LOWER_CASE_CODE_B = "7";
	private static final String[] CAP_LETTER_CODES = {"41", "42", "43", "44", "45", "46", "47", "48", "49", "4A", "4B", "4C", "4D", "4E", "4F", "50", "51", "52", "53", "54", "55", "56", "57", "58", "59", "5A"};
	private static final String[] NUMBER_CODES =  {"30", "31", "32", "33", "34", "35", "36", "37", "38", "39", "4B"};
	/**
	 * These maps are built during static initialisation in textual order, so they must stay below
	 * CAP_LETTER_CODES or the builders would read a null array.
	 */
	public static final HashMap<Character, String> CAP_LETTERS = convertCodeToLetters();
	public static final HashMap<Character, String> LOWER_LETTERS = convertCodeToLowerCaseLetters();

	public static String convertToCode(String letters)
	{
		StringBuilder codeBuilder = new StringBuilder();
		for(char letter : letters.toCharArray())
		{
			codeBuilder.append(match(letter));
			codeBuilder.append(" ");
		}
		//pad with spaces the rest of the value
		int messageLength = letters.length();
		// No padding is added once the text reaches 15 characters. For example, "Hi" gives "48 69
		// " followed by thirteen "00 ".
		for(int i = 0; i < 15 - messageLength; i++)
		{
			codeBuilder.append(SPACE_CODE);
			codeBuilder.append(" ");
		}
		return codeBuilder.toString();

	}

	private static HashMap<Character, String> convertCodeToLowerCaseLetters()
	{
		HashMap<Character, String> letters = new HashMap<Character, String>();
		int i = 0;
		for(char letter = 'a'; letter <= 'z'; letter++)
		{
			String code = CAP_LETTER_CODES[i];
			// A lower-case code is the capital code with its leading 4 raised to 6 or 5 raised to
			// 7, so 'a' ("41") becomes "61" and 'p' ("50") becomes "70".
			if(code.toCharArray()[0] == '4')
			{
				code = code.replaceFirst("4", LOWER_CASE_CODE_A);
			}
			else if(code.toCharArray()[0] == '5')
			{
				code = code.replaceFirst("5", LOWER_CASE_CODE_B);
			}
			letters.put(letter, code);
			i++;
		}
		return letters;
	}

	private static HashMap<Character, String> convertCodeToLetters()
	{
		HashMap<Character, String> letters = new HashMap<Character, String>();
		int i = 0;
		for(char letter = 'A'; letter <= 'Z'; letter++)
		{
			letters.put(letter, CAP_LETTER_CODES[i]);
			i++;
		}
		return letters;
	}

	private static String match(char letter)
	{
		String code;
		if(letter == ' ')
		{
			code = SPACE_CODE;
		}
		else if(letter == '.')
		{
			code = DOT_SIGN_CODE;
		}
		else if(letter == '$')
		{
			code = DOLLAR_SIGN_CODE;
		}
		else if(letter >= '0' && letter <= '9')
		{
			// Subtracting '0' turns the digit into an index, so '7' reads entry 7, "37".
			code = NUMBER_CODES[letter - '0'];
		}
		else if(Character.isUpperCase(letter))
		{
			code = CAP_LETTERS.get(letter);
		}
		else
		{
			// Other symbols land here too. Keys missing from either map give null, which
			// convertToCode appends as the text "null".
			code = LOWER_LETTERS.get(letter);
		}
		return code;
	}
}
