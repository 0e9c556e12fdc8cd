package com.quatelin.rmpay.tcpipclient;

/**
 * A TCP/IP client that exchanges APDU messages with a card reader.
 */
public interface ITCPClient {

    boolean isConnected();

    APDUResponse sendMessage(String message, int messageAckCodeLength, int messageEndMarker)
            throws TCPIPClientException;

    void startCommunications(String serverAddress, int serverIPPort, int timeoutInMS)
            throws TCPIPClientException;

    void finishCommunications() throws TCPIPClientException;
}
