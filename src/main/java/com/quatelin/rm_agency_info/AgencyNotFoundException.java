package com.quatelin.rm_agency_info;

/**
 * An exception that will be thrown if an agency cannot be found when making a synchronous web service call for agency information
 */
public class AgencyNotFoundException extends Exception{
    /**
     * A checked exception, so synchronous callers must handle or declare a missing agency.
     */
    public AgencyNotFoundException(String msg) {
        super(msg);
    }
}
