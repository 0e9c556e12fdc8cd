/*
 * Realm record of one transaction, holding ids, a trip date string, a total and a list of Payment
 * rows; Gson fills the fields using the snake_case JSON keys shown. The full constructor generates
 * transactionId, while the no-argument constructor that Realm needs leaves it null until
 * setTransactionId is called.
 */
package com.quatelin.payment.models;

import com.google.gson.annotations.SerializedName;
import com.quatelin.payment.util.UUIDUtil;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Transaction extends RealmObject {
    /**
     * The boxed Long fields can be null, unlike total, which defaults to 0.0.
     */
    private Long rmid;

    @SerializedName("trip_date") private String tripDate;

    @SerializedName("driver_id") private Long driverId;

    @SerializedName("rideReference") private String rideReference;

    private double total;

    /**
     * Held as a RealmList so that the Payment rows are stored as links from this record.
     */
    private RealmList<Payment> payments;
    private String transactionId;

    @SerializedName("user_id") private Long userId;

    public Transaction() {
    }

    /**
     * tripDate is the fourth argument, after rideReference. The payments list is kept by
     * reference, and every call takes a new transactionId from UUIDUtil.getUUID.
     */
    public Transaction(Long rmid, Long driverId, String rideReference, String tripDate, double total, RealmList<Payment> payments, Long userId) {
        this.rmid = rmid;
        this.driverId = driverId;
        this.rideReference = rideReference;
        this.total = total;
        this.payments = payments;
        this.tripDate = tripDate;
        this.transactionId = UUIDUtil.getUUID();
        this.userId = userId;
    }

    public Long getRmid() {
        return rmid;
    }

    public void setRmid(Long rmid) {
        this.rmid = rmid;
    }

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public String getRideReference() {
        return rideReference;
    }

    public void setRideReference(String rideReference) {
        this.rideReference = rideReference;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public RealmList<Payment> getPayments() {
        return payments;
    }

    public void setPayments(RealmList<Payment> payments) {
        this.payments = payments;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
