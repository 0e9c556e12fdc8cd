package com.quatelin.payment.services;

/**
 * Exception for if an agency is not found within a call to AgencyInfoServies
 */
public class AgencyNotFoundException extends Exception {
    /**
     * This is a checked exception, so callers of the synchronous lookups must handle it next to
     * IOException.
     */
    public AgencyNotFoundException(String msg) {
        super(msg);
    }
}
