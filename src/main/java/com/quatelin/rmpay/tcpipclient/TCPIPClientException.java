package com.quatelin.rmpay.tcpipclient;

import com.quatelin.rmpay.dbc.DbcException;

/**
 * Provides a root wrapper class for any TCP/IP exceptions.
 * 
 * @see TCPClient
 */
public final class TCPIPClientException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Overload chosen for DbcException causes. It wraps the cause the same way as the general
     * constructor.
     */
    public TCPIPClientException(String message, DbcException exception) {
        super(message, exception);
    }

    public TCPIPClientException(String message, Exception exception) {
        super(message, exception);
    }
}
