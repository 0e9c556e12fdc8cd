/*
 * Holds the four substrings MifareResponseUtilities.getResponseDataComponents cuts from one reader
 * response: prolog, status code, block value and command status. blockValue stays null when the
 * response has no data between the status byte and the final two bytes.
 */
package com.quatelin.rmpay.reader.acr122l;

public class MifareResponseComponents {

	private String prolog;
	private String statusCode;
	private String blockValue;
	private String commandStatus;

	
	public String getProlog() {
		return prolog;
	}
	public void setProlog(String prolog) {
		this.prolog = prolog;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public String getBlockValue() {
		return blockValue;
	}
	public void setBlockValue(String blockValue) {
		this.blockValue = blockValue;
	}
	public String getCommandStatus() {
		return commandStatus;
	}
	public void setCommandStatus(String commandStatus) {
		this.commandStatus = commandStatus;
	}
}
