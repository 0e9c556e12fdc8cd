package com.quatelin.rmpay.reader.acr122l;

import com.quatelin.rmpay.dbc.Dbc;
import com.quatelin.rmpay.hexutilities.Utilities;

/**
 * Builds ACR122L APDU strings for card operations. Each template is space-separated hex with <...>
 * tokens, and the token values are substituted in as the same spaced hex text.
 */
public class CardCommands {

	private CardCommands() {
	}

	// Card Tag Types supported
	public enum CardTagType {
		TYPE_A,
		TYPE_B;
	}
	
	// Card Tag Type A
	public static final String TAG_A_TYPE = "01";

	// Card Tag Type B
	public static final String TAG_B_TYPE = "01 03";

	/**
	 * The Lc byte 04 counts the payload "D4 4A <tag-type> 00", which is four bytes when the tag
	 * type is a single byte such as TAG_A_TYPE; the two-byte TAG_B_TYPE makes it five.
	 */
	public static final String CARD_POLLING_START = "FF 00 00 00 04 D4 4A <tag-type> 00";
	public static final String CARD_POLLING_START_TAG_B = "FF 00 00 00 05 D4 4A <tag-type> 00";
	
	// Token used as a place holder in CARD_POLLING_START for the actual card tag type
	public static final String TAG_TYPE_TOKEN = "<tag-type>";

	
	// Card polling timeout
	public static final String CARD_POLLING_TIMEOUT =  "FF 00 00 00 06 D4 32 05 30 30 30";
	

	/**
	 * Lc 0F is 15 bytes: D4 40, target, key type (60 for key A, 61 for key B), block, a 6-byte key
	 * and a 4-byte UID.
	 */
	public static final String KEY_A_AUTHENTICATION = "FF 00 00 00 0F D4 40 <card-target-number> 60 <card-sector-block> <card-auth-key> <card-target-uid>";
	public static final String KEY_B_AUTHENTICATION = "FF 00 00 00 0F D4 40 <card-target-number> 61 <card-sector-block> <card-auth-key> <card-target-uid>";
	
	public static final String CARD_TARGET_UID_TOKEN = "<card-target-uid>";
	public static final String CARD_KEY_TOKEN = "<card-auth-key>";
	
	/**
	 * A 6-byte key in spaced hex is 6*2 characters plus 5 spaces, so 17 characters.
	 */
	public static final int AUTH_KEY_LENGTH = 17;
	
	// Card reader target number is the term used in the InListPassiveTarget results response.
	public static final String CARD_TARGET_NUMBER_TOKEN = "<card-target-number>";
	
	/**
	 * 30 is the Mifare read code. Lc 05 covers D4 40, target, 30 and the block number.
	 */
	public static final String CARD_BLOCK_READ =  "FF 00 00 00 05 D4 40 <card-target-number> 30 <card-sector-block>";
	/**
	 * Lc 15 is 21 bytes: the 5 bytes of the read form plus the 16 data bytes of the block.
	 */
	public static final String CARD_BLOCK_WRITE =  "FF 00 00 00 15 D4 40 <card-target-number> A0 <card-sector-block> <card-block-value>";
		
	public static final String CARD_VALUE_INCREMENT = "FF 00 00 00 09 D4 40 <card-target-number> C1 <card-sector-block> <card-block-value>";
	public static final String CARD_BLOCK_VALUE_TOKEN = "<card-block-value>";
	public static final String CARD_VALUE_DECREMENT = "FF 00 00 00 09 D4 40 <card-target-number> C0 <card-sector-block> <card-block-value>";
	public static final String CARD_VALUE_RESTORE = "FF 00 00 00 09 D4 40 <card-target-number> C2 <card-sector-block> <card-block-value>";
	public static final String CARD_VALUE_TRANSFER = "FF 00 00 00 05 D4 40 <card-target-number> B0 <card-sector-block>";
	/**
	 * A 16-byte block in spaced hex is 16*2 characters plus 15 spaces, so 47 characters.
	 */
	public static final int BLOCK_VALUE_LENGTH = 47;

	public static final String CARD_SECTOR_BLOCK_TOKEN = "<card-sector-block>";
	
	// Blocks that contain card Manufacturer information / which cannot be accessed using Mifare
	public static final String CLASSIC_1K_MANUFACTURER_BLOCK = "00";
	public static final String[] CLASSIC_1K_SECTOR_TRAILER_BLOCKS = { "03", "07", "0B", "0F", "13", "17", "1B", "1F", "23", "27", "2B", "2F", "33", "37", "3B", "3F" };
	
	// Most Mifare 1K cards have 16 Sectors with each sector having 4 blocks..
	public static final String[] CLASSIC_1K_SECTOR_BLOCKS = { "00", "04", "08", "0C", "10", "14", "18", "1C", "20", "24", "28", "2C", "30", "34", "38", "3C" };
		
	public static final int MIFARE_CLASSIC_BLOCK_SIZE = 16;
	
	
	/**
	 * Returns null when cardType is null. The result is wrapped for the given SAM interface.
	 */
	public static String getCardPollingCommand(ReaderCommands.SAMInterface samInterface, CardTagType cardType) {
		String returnCommand = null;
		
		if (CardTagType.TYPE_A == cardType) {
			returnCommand = ReaderCommands.createSAMCommand(samInterface, replaceToken(CARD_POLLING_START, TAG_TYPE_TOKEN, TAG_A_TYPE));
		} else if (CardTagType.TYPE_B == cardType) {
			returnCommand = ReaderCommands.createSAMCommand(samInterface, replaceToken(CARD_POLLING_START_TAG_B, TAG_TYPE_TOKEN, TAG_B_TYPE));
		}
		
		return returnCommand;
	}

	public static String getCardPollingTimeoutCommand(ReaderCommands.SAMInterface samInterface) {
		return ReaderCommands.createSAMCommand(samInterface, CARD_POLLING_TIMEOUT);
	}
	
	/**
	 * Returns null for every card type except MIFARE_CLASSIC_1K. The sector is an index from 0 to
	 * 15, and the command authenticates that sector's first block.
	 */
	public static String getKeyAAuthentication(ReaderCommands.SAMInterface samInterface, String cardTarget, int sector, String keyValue, String cardUID, CardType cardType ) {
		Dbc.require("Card target must be specified", cardTarget != null && cardTarget.length() > 0);
		Dbc.require("Card sector must be equal to or greater than zero", sector >= 0);
		Dbc.require("Authentication key length must be17", keyValue != null && AUTH_KEY_LENGTH == keyValue.length());
		Dbc.require("Card UID must be specified", cardUID != null && cardUID.length() > 0);
		
		String returnCommand = null;
		
		if (CardType.MIFARE_CLASSIC_1K == cardType) {
			// Bounds the sector before it indexes CLASSIC_1K_SECTOR_BLOCKS, so a sector of 16 or
			// more fails here rather than with an array exception.
			Dbc.invariant("Sector invalid", sector>=0 && sector <= (CLASSIC_1K_SECTOR_BLOCKS.length - 1));
			returnCommand = ReaderCommands.createSAMCommand(samInterface, replaceAuthenticationKeyCommandTokens(KEY_A_AUTHENTICATION, cardTarget, CLASSIC_1K_SECTOR_BLOCKS[sector], keyValue, cardUID));
		}
		return returnCommand;
	}

	/**
	 * Same rules as key A authentication, but the command carries key type 61.
	 */
	public static String getKeyBAuthentication(ReaderCommands.SAMInterface samInterface, String cardTarget, int sector, String keyValue, String cardUID, CardType cardType ) {
		Dbc.require("Card target must be specified", cardTarget != null && cardTarget.length() > 0);
		Dbc.require("Card sector must be equal to or greater than zero", sector >= 0);
		Dbc.require("Authentication key length must be 17", keyValue != null && AUTH_KEY_LENGTH == keyValue.length());
		Dbc.require("Card UID must be specified", cardUID != null && cardUID.length() > 0);
		
		String returnCommand = null;
		
		if (CardType.MIFARE_CLASSIC_1K == cardType) {
			Dbc.invariant("Sector invalid", sector>=0 && sector <= (CLASSIC_1K_SECTOR_BLOCKS.length - 1));
			returnCommand = ReaderCommands.createSAMCommand(samInterface, replaceAuthenticationKeyCommandTokens(KEY_B_AUTHENTICATION, cardTarget, CLASSIC_1K_SECTOR_BLOCKS[sector], keyValue, cardUID));
		}
		return returnCommand;
	}

	/**
	 * The block is put into the command as given, not mapped from a sector. Returns null for any
	 * card type other than MIFARE_CLASSIC_1K.
	 */
	public static String getReadBlock(ReaderCommands.SAMInterface samInterface, String cardTarget, String block, CardType cardType) {
		Dbc.require("Card target must be specified", cardTarget != null && cardTarget.length() > 0);
		Dbc.require("Card block must be a valid two character Hex code", Utilities.isHexNumber(block));
		
		String returnCommand = null;
		
		if ( CardType.MIFARE_CLASSIC_1K == cardType) {
			returnCommand = ReaderCommands.createSAMCommand(samInterface, replaceReadBlockCommandTokens(CARD_BLOCK_READ, cardTarget, block));
		}

		return returnCommand;
	}

	/**
	 * blockValue must be the full 16-byte block as 47 characters of spaced hex. Returns null for
	 * any card type other than MIFARE_CLASSIC_1K.
	 */
	public static String getWriteBlock(ReaderCommands.SAMInterface samInterface, String cardTarget, String block, String blockValue, CardType cardType) {
		Dbc.require("Card target must be specified", cardTarget != null && cardTarget.length() > 0);
		Dbc.require("Card block must be a valid two character Hex code", Utilities.isHexNumber(block));
		Dbc.require("Block value length must be 47", blockValue != null && BLOCK_VALUE_LENGTH == blockValue.length());
		
		String returnCommand = null;
		
		if ( CardType.MIFARE_CLASSIC_1K == cardType) {
			returnCommand = ReaderCommands.createSAMCommand(samInterface, replaceWriteBlockCommandTokens(CARD_BLOCK_WRITE, cardTarget, block, blockValue));
		}

		return returnCommand;
	}

	 
	
	 /**
	  * Replace the tokens in the card block read command
	  * @param command - card block read command
	  * @param cardTarget - card target
	  * @param block - block to read from
	  * @return card block read command to execute
	  */
	 static String replaceReadBlockCommandTokens(String command, String cardTarget, String block) {
		return replaceToken(replaceToken(command, CARD_TARGET_NUMBER_TOKEN, cardTarget),CARD_SECTOR_BLOCK_TOKEN, block);
	}

	 /**
	  * Replace the tokens in the card block write command 
	  * @param command - card block write comamnd
	  * @param cardTarget - card target
	  * @param block - block to write to
	  * @param blockValue - value to write
	  * @return card block write command to execute
	  */
	 static String replaceWriteBlockCommandTokens(String command, String cardTarget, String block, String blockValue) {
		return replaceToken(replaceToken(replaceToken(command, CARD_TARGET_NUMBER_TOKEN, cardTarget),CARD_SECTOR_BLOCK_TOKEN, block), CARD_BLOCK_VALUE_TOKEN, blockValue);
	}	

	 /**
	  * replace tokens in the key auth command and return the updated comamnd
	  * @param command
	  * @param cardTarget
	  * @param sectorBlock
	  * @param keyValue
	  * @param cardUID
	  * @return the updated command
	  */
	 static String replaceAuthenticationKeyCommandTokens(String command, String cardTarget, String sectorBlock, String keyValue, String cardUID) {
		return replaceToken(replaceToken(replaceToken(replaceToken(command, CARD_TARGET_NUMBER_TOKEN, cardTarget),CARD_SECTOR_BLOCK_TOKEN, sectorBlock), CARD_KEY_TOKEN, keyValue),CARD_TARGET_UID_TOKEN, cardUID);
	}
	
	 /**
	  * replaceFirst reads the token as a regex and the value as a replacement string. The tokens
	  * here contain no regex metacharacters, and hex values contain no $ or backslash. Only the
	  * first occurrence is replaced, and each template holds each token once. Empty values fail
	  * the checks above.
	  */
	 static String replaceToken(String target, String token, String value) {
		Dbc.require("String target must be specified",  target != null && target.length() > 0);
		Dbc.require("Token must be specified", token != null && token.length() > 0);
		Dbc.require("Value must be specified", value != null && value.length() > 0);
		return target.replaceFirst(token, value);
	}
	 
	 
	 public enum CardType {
		 	
			MIFARE_ULTRALIGHT("00", "Mifare UltraLight"), 
			MIFARE_CLASSIC_1K("08", "Mifare Classic 1K"), 
			MIFARE_MINI("09", "Mifare Mini"), 
			MIFARE_CLASSIC_4K("18", "Mifare Classic 4K"), 
			MIFARE_DESFIRE("20", "Mifare DESFire"), 
			JCOP_30("28", "JCOP 30"), 
			GEMPLUS_MPCOS("98", "GEMPLus MPCOS"), 
			UNKNOWN("-1", "Unknown");
		
		    private String selresValue;
		    private String selresDescription;
		    
		    /**
		     * The constructor takes the SEL_RES code as a hex string together with its display
		     * text.
		     */
		    private CardType(String selresValue, String selresDescription) {
		        this.selresValue = selresValue;
		        this.selresDescription = selresDescription;
		    }
		    
		    public String getSelresValue() {
		        return selresValue;
		    }
		    
		    public String getSelresDescription() {
		        return selresDescription;
		    }
		    
		    
		    /**
		     * A null value throws a NullPointerException. Any code that is not listed gives
		     * UNKNOWN.
		     */
		    public static CardType enumReverseLookup(String value) {
		    	for (CardType ct : values()) {
		    		if (value.equals(ct.getSelresValue())) {
		    			return ct;
		    		}
		    	}
		    	return UNKNOWN;
		    }

	 }
}
