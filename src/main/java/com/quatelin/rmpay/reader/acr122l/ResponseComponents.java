/*
 * Holds the fields that ReaderResponse.getResponseComponents cuts out of a reader's
 * space-separated hex response. That method creates an instance only after the STX and ETX bytes
 * match the SAM interface, then fills each field through the setters; until then the strings are
 * null and the length is zero.
 */
package com.quatelin.rmpay.reader.acr122l;

public class ResponseComponents
{
	private String messageCode;
	/**
	 * Parsed from the first hex byte of the length block, so "0A" gives 10, while every other
	 * field keeps its hex text.
	 */
	private int responseLength;
	private String bSlot;
	private String bSeq;
	private String bStatus;
	private String bError;
	private String bChainParameter;
	/**
	 * Hex text from position 33 up to the space before the checksum byte, spaces kept.
	 */
	private String responseData;
	private String responseChecksum;

	public ResponseComponents()
	{
	}

	public String getMessageCode()
	{
		return messageCode;
	}

	public void setMessageCode(String messageCode)
	{
		this.messageCode = messageCode;
	}

	public int getResponseLength()
	{
		return responseLength;
	}

	public void setResponseLength(int responseLength)
	{
		this.responseLength = responseLength;
	}

	public String getbSlot()
	{
		return bSlot;
	}

	public void setbSlot(String bSlot)
	{
		this.bSlot = bSlot;
	}

	public String getbSeq()
	{
		return bSeq;
	}

	public void setbSeq(String bSeq)
	{
		this.bSeq = bSeq;
	}

	public String getbStatus()
	{
		return bStatus;
	}

	public void setbStatus(String bStatus)
	{
		this.bStatus = bStatus;
	}

	public String getbError()
	{
		return bError;
	}

	public void setbError(String bError)
	{
		this.bError = bError;
	}

	public String getbChainParameter()
	{
		return bChainParameter;
	}

	public void setbChainParameter(String bChainParameter)
	{
		this.bChainParameter = bChainParameter;
	}

	public String getResponseData()
	{
		return responseData;
	}

	public void setResponseData(String responseData)
	{
		this.responseData = responseData;
	}

	public String getResponseChecksum()
	{
		return responseChecksum;
	}

	public void setResponseChecksum(String responseChecksum)
	{
		this.responseChecksum = responseChecksum;
	}
}
