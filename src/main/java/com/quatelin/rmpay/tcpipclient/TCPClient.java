package com.quatelin.rmpay.tcpipclient;

import android.util.Log;

import com.quatelin.rmpay.dbc.Dbc;
import com.quatelin.rmpay.hexutilities.Utilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Provides client service for connecting/disconnecting to a server over TCP/IP allowing sending of
 * messages and receiving responses once connected to a server.
 * 
 * @see ITCPClient
 */
public class TCPClient implements ITCPClient {

    private static final String LOG_TAG = TCPClient.class.getName();
    private static final int INPUT_READER_BUFFER = 50;

    private Socket tcpSocket;
    private String serverIPAddress;
    private int serverIPPort;

    @Override
    public boolean isConnected() {
        // True only while a socket is held. This does not ask the socket whether the peer is still
        // there.
        return tcpSocket != null;
    }

    /**
     * Sends a given message over the TCP/IP connection waiting until there is an acknowledgment
     * code in the response. Will fail for connection specific reasons (e.g. no connection, connect
     * timeout etc).
     * 
     * @throws com.quatelin.rmpay.dbc.DbcException If the method precondition was not met.
     * @throws IllegalStateException If this method is not called while connected.
     * @throws TCPIPClientException On a failure sending the APDU specified.
     */
    @Override
    public APDUResponse sendMessage(String message, int messageAckCodeLength, int messageEndMarker)
            throws TCPIPClientException {

        // A null or empty message is rejected before the connection state is checked.
        Dbc.require("Message must be specified", (message != null && message.length() > 0));

        if (!isConnected()) {
            throw new IllegalStateException("Cannot send messages when disconnected.");
        }

        String response;
        try {

            BufferedInputStream in = new BufferedInputStream(tcpSocket.getInputStream());
            int counter = 0;
            int tempData;
            int[] inBufferArray = new int[INPUT_READER_BUFFER];
            sendMessage(message);

            // Reads one byte at a time. It stops only when more than messageAckCodeLength bytes
            // have been read and the last byte equals messageEndMarker. For example, with an ack
            // length of 2 and marker 0x0A, a 0x0A in byte 1 or 2 does not end the read; the first
            // 0x0A from byte 3 on does.
            do {
                // Checked before each read, so at most INPUT_READER_BUFFER (50) bytes are stored.
                // A longer reply fails as an IOException and the connection is closed.
                if (counter >= inBufferArray.length) {
                    throw new IOException("Response exceeded the input buffer size.");
                }
                tempData = in.read();
                if (tempData == -1) {
                    throw new IOException("Connection closed before the response was complete.");
                }
                inBufferArray[counter] = tempData;
                counter++;
            } while (counter <= messageAckCodeLength || messageEndMarker != tempData);

            // All 50 slots are converted, so slots after the last byte read still hold 0.
            response = Utilities.convertIntegerToHex(inBufferArray);
        } catch (SocketTimeoutException ste) {
            // After any read or write failure the socket is dropped. The caller must call
            // startCommunications again before sending.
            finishCommunications();
            throw new TCPIPClientException("Timeout occurred while sending a message.", ste);
        } catch (IOException ioe) {
            finishCommunications();
            throw new TCPIPClientException("An IO error occurred while sending a message.", ioe);
        }

        return new APDUResponse(response);
    }

    /**
     * Starts communicating to the server specified using the address (e.g. "192.168.2.25"), port
     * number (e.g. 2000) and timeout (in milliseconds). Also stores the serverAddress as a name and
     * the serverIPPort to provide a user friendly hint when describing the server connection.
     * 
     * @throws DbcException If the method precondition was not met.
     * @throws TCPIPClientException On a failure when starting communications.
     */
    @Override
    public void startCommunications(String serverAddress, int serverIPPort, int timeoutInMS)
            throws TCPIPClientException {

        Dbc.require("Server IP address must be specified", (serverAddress != null && serverAddress
                .length() > 0));
        Dbc.require("Server IP port must be greater than zero", serverIPPort > 0);
        Dbc.require("Socket timeout must be greater than zero", timeoutInMS > 0);

        Log.d(LOG_TAG, "Attempting connection to server: " + serverAddress + ":" + serverIPPort);

        // A second start drops the current connection before opening the new one.
        if (isConnected()) {
            finishCommunications();
        }

        // Kept even when the connect fails. They are used only in log messages.
        this.serverIPAddress = serverAddress;
        this.serverIPPort = serverIPPort;
        Socket socket = null;
        try {
            InetAddress serverAddr = InetAddress.getByName(serverAddress);
            socket = new Socket();
            socket.connect(new InetSocketAddress(serverAddr, serverIPPort), timeoutInMS);
            // The same timeout covers the connect and each single read in sendMessage. A read that
            // waits longer throws SocketTimeoutException.
            socket.setSoTimeout(timeoutInMS);
            // Assigned only after the connect and the timeout both succeed, so a failed start
            // leaves isConnected() false.
            this.tcpSocket = socket;

            Log.d(LOG_TAG, "Connection established with server: " + serverAddress + ":" +
                    serverIPPort + " using timeout: " + timeoutInMS);
        } catch (IOException ioe) {
            Log.d(LOG_TAG, "Connection not established with server: " + serverAddress + ":" +
                    serverIPPort + " to " + ioe.getMessage());
            // The socket is still null if the name lookup failed. closeSocket accepts null.
            closeSocket(socket);
            throw new TCPIPClientException("Failed to establish connection with server.", ioe);
        }
    }

    /**
     * Finishes all existing communications and shutdown (disconnect) connections from the server
     * (e.g. socket is null, communications are shutdown etc).
     * 
     * @throws TCPIPClientException On a failure when finishing communications.
     */
    @Override
    public void finishCommunications() throws TCPIPClientException {

        if (isConnected()) {
            closeSocket(tcpSocket);
            // Cleared after closing so isConnected() turns false even if close failed.
            this.tcpSocket = null;
            Log.d(LOG_TAG, "Disconnection successful from server: " + serverIPAddress + ":" +
                    serverIPPort);
        }
    }

    /* Sends a message with the specified string */
    private void sendMessage(String message) throws IOException {

        try {
            OutputStream out = tcpSocket.getOutputStream();
            // The message is hex text and is sent as the bytes it spells.
            out.write(Utilities.convertDisplayInHexToBytes(message));
            out.flush();
            Log.d(LOG_TAG, "Message sent: " + message);
        } catch (IOException ioe) {
            Log.d(LOG_TAG, "Message not sent: " + message);
            throw ioe;
        }
    }

    /* Closes the given socket connection */
    private void closeSocket(Socket socket) {

        // Each step has its own try, so a failure to shut down one direction does not skip
        // close(). Errors here are ignored so that finishing never throws from this method.
        if (socket != null) {
            try {
                socket.shutdownInput();
            } catch (IOException ioe) {
                // do nothing
            }

            try {
                socket.shutdownOutput();
            } catch (IOException ioe) {
                // do nothing
            }

            try {
                socket.close();
            } catch (IOException ioe) {
                // do nothing
            }
        }
    }
}
