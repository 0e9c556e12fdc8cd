package com.quatelin.payment.util;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.logentries.logger.AndroidLogger;
import com.quatelin.payment.MainApplication;
import com.quatelin.payment.models.Customer;
import com.quatelin.payment.models.Transaction;
import com.quatelin.payment.services.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

/*
    Class used to wrap a logentries logger in order to streamline the log messages.
 */
public class RMPayLogger {

    private static final String CUSTOMER_INFO_TAG = "CustomerInfo";
    private static final String EVENT_TAG = "Event";
    private static final String TRANSACTION_INFO_TAG = "TransactionInfo";

    private static RMPayLogger sInstance;
    @NonNull
    private final Gson mGson;
    @NonNull
    private final AndroidLogger mLogger;

    /**
     * Initialize the singleton instance
     */
    public static RMPayLogger getInstance() {
        // Created on first call from the application's logger and the services Gson, then reused.
        if (sInstance == null) {
            sInstance = new RMPayLogger(
                    MainApplication.getLoggerInstance(),
                    ServiceFactory.getServicesGson());
        }
        return sInstance;
    }

    /**
     * Initialize locally to help allow for testing
     */
    RMPayLogger(@NonNull AndroidLogger logger, @NonNull Gson gson) {
        mLogger = logger;
        mGson = gson;
    }

     /**
     * Helper method to append a common Event string and message before
     * writing to logger via mLogger.log(java.lang.String)
     */
    private void log(String event, String msg) {
        // The final line reads "Event=<event> <Tag>=<json>", e.g. "Event=Login
        // CustomerInfo={...}".
        String message = StringDecorator.append(event, msg);
        mLogger.log(message);
    }

    /**
     * Helper method to append a common Event string and message
     * message gets appended to "Event=<message>"
     *
     * @param event String
     * @param customer Customer
     */
    public void logCustomer(String event, Customer customer) {
        // customer must not be null. The map is a HashMap, so the order of JSON keys is not fixed.
        Map<String, Object> rmPayLog = new HashMap<>();
        rmPayLog.put("AgencyDesignator", customer.getAgencyDesignator());
        rmPayLog.put("TripId", customer.getRideReference());
        rmPayLog.put("DriverId", customer.getDriverId());
        rmPayLog.put("IsRMPayCustomer", customer.isRMPayCustomer());
        // RMID and UserID are added only when non-null, so they are absent whatever the Gson null
        // setting is.
        if (customer.getRmid() != null) {
            rmPayLog.put("RMID", customer.getRmid());
        }
        if (customer.getUserId() != null) {
            rmPayLog.put("UserID", customer.getUserId());
        }
        event = StringDecorator.appendEqualSign(EVENT_TAG, event);
        String message = StringDecorator.appendEqualSign(CUSTOMER_INFO_TAG, mGson.toJson(rmPayLog));
        log(event, message);

    }

    /**
     * Helper method to append a common Event string and message
     * message gets appended to "Event=<message>"
     * @param event String
     * @param transaction Transaction
     */
    public void logTransaction(String event, Transaction transaction) {
        event = StringDecorator.appendEqualSign(EVENT_TAG, event);
        // Every field Gson serializes from the transaction ends up in the log line.
        String message = StringDecorator.appendEqualSign(TRANSACTION_INFO_TAG, mGson.toJson(transaction));
        log(event, message);

    }
}
