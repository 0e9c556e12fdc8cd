/*
 * Carries the parsed pieces of a card polling response as plain mutable fields with getters and
 * setters. Nothing here parses or checks them, so each String and the CardType stay null and the
 * ints stay zero until a caller sets them.
 */
package com.quatelin.rmpay.reader.acr122l;

public class CardPollingResponseComponents {

	private String prolog;
	private int tagsFound;
	private String targetNumber;
	private String sENS_RES_ATQA;
	/**
	 * Stored as the card type rather than the raw SEL_RES code; CardType.enumReverseLookup maps a
	 * code such as "08" to MIFARE_CLASSIC_1K and any unmatched code to UNKNOWN.
	 */
	private CardCommands.CardType sEL_RES;
	private int lengthUID;
	private String uID;
	private String operationStatus;

	public String getProlog() {
		return prolog;
	}

	public void setProlog(String prolog) {
		this.prolog = prolog;
	}

	public int getTagsFound() {
		return tagsFound;
	}

	public void setTagsFound(int tagsFound) {
		this.tagsFound = tagsFound;
	}

	public String getTargetNumber() {
		return targetNumber;
	}

	public void setTargetNumber(String targetNumber) {
		this.targetNumber = targetNumber;
	}

	public String getsENS_RES_ATQA() {
		return sENS_RES_ATQA;
	}

	public void setsENS_RES_ATQA(String sENS_RES_ATQA) {
		this.sENS_RES_ATQA = sENS_RES_ATQA;
	}
	
	public CardCommands.CardType getsEL_RES() {
		return sEL_RES;
	}

	public void setsEL_RES(CardCommands.CardType sEL_RES) {
		this.sEL_RES = sEL_RES;
	}

	public int getLengthUID() {
		return lengthUID;
	}

	public void setLengthUID(int lengthUID) {
		this.lengthUID = lengthUID;
	}

	public String getuID() {
		return uID;
	}

	public void setuID(String uID) {
		this.uID = uID;
	}

	public String getOperationStatus() {
		return operationStatus;
	}

	public void setOperationStatus(String operationStatus) {
		this.operationStatus = operationStatus;
	}

}
