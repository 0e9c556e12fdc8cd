/*
 * Holds the parts that MifareResponseUtilities.getManufacturerBlock slices from a Mifare Classic
 * 1K manufacturer block: unique ID, LRC checksum and trailing manufacturer code, each as a
 * space-separated hex substring.
 */
package com.quatelin.rmpay.reader.acr122l;

public class MifareManufacturerComponents {
	
	private String manufacturerCode;
	private String atqaCode;
	/**
	 * getManufacturerBlock fills sakCode and atqaCode with the fixed 1K constants, not with text
	 * read from the block.
	 */
	private String sakCode;
	private String lrcCheckSum;
	private String uniqueID;
	
	public String getUniqueID() {
		return uniqueID;
	}
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}
	public String getLrcCheckSum() {
		return lrcCheckSum;
	}
	public void setLrcCheckSum(String lrcCheckSum) {
		this.lrcCheckSum = lrcCheckSum;
	}
	public String getSakCode() {
		return sakCode;
	}
	public void setSakCode(String sakCode) {
		this.sakCode = sakCode;
	}
	public String getAtqaCode() {
		return atqaCode;
	}
	public void setAtqaCode(String atqaCode) {
		this.atqaCode = atqaCode;
	}
	public String getManufacturerCode() {
		return manufacturerCode;
	}
	public void setManufacturerCode(String manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}
	
	

}
