package com.quatelin.payment.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.quatelin.payment.util.DataHelper;
import com.quatelin.payment.util.UUIDUtil;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Payment class that is used to save any type of payment.
 */
public class Payment extends RealmObject implements Serializable {

    /**
     * Only the four-argument rmid constructor or setRmid sets this. The other constructors leave
     * it null.
     */
    private Long rmid;

    private String transactionId;
    private double amount;
    private String type;
    @SerializedName("smartcard_id")
    private String smartCardId;
    @SerializedName("transaction_direction")
    private String transactionDirection;
    private String paymentType;
    private boolean isCoupon;
    private boolean isNopay;

    @SerializedName("coupon_id")
    private Long couponId;
    /**
     * Only the coupon constructor sets this. getCouponCount unboxes it to int, so call it only
     * when isCoupon() is true.
     */
    @SerializedName("coupon_count")
    private Integer couponCount;
    @SerializedName("reason_id")
    private Long reasonId;
    private Long paymentId;


    public Payment(){}

    /**
     * Creates a payment with a newly generated transaction id
     *
     * @param amount amount of payment
     * @param type type of payment being received
     * @param paymentType type of payment (if type is not enough)
     */
    public Payment(Long rmid, double amount, String type, String paymentType){
        this.rmid = rmid;
        this.amount = amount;
        this.type = type;
        this.paymentType = paymentType;
        this.transactionId = UUIDUtil.getUUID();
    }

    /**
     * Saves payment
     *
     * @param amount amount of payment
     * @param type type of payment being received
     * @param transactionDirection direction of transaction
     */
    public Payment(double amount, String type, String transactionDirection) {
        this.amount = amount;
        this.type = type;
        this.transactionDirection = transactionDirection;
    }


    /**
     * Saves coupon to payment
     *
     * @param amount amount of payment
     * @param type type of payment being received
     * @param couponType type of coupon
     * @param transactionDirection direction of transaction
     */
    public Payment(double amount, String type, String couponType, Long couponId, int couponCount, String transactionDirection) {
        this.amount = amount;
        this.type = type + "-" + couponType;
        this.couponId = couponId;
        this.couponCount = couponCount;
        this.transactionDirection = transactionDirection;
        this.isCoupon = true;
    }

    /**
     * Saves no pay coupon to payment
     *
     * @param totalFare total fare of trip
     * @param fareType fare type of trip
     * @param reasonId id of nopay reason
     * @param transactionDirection direction of transaction
     */
    public Payment(double totalFare, String fareType, Long reasonId, String transactionDirection) {
        this.amount = totalFare;
        this.type = fareType;
        this.reasonId = reasonId;
        this.transactionDirection = transactionDirection;
        this.isNopay = true;
    }

    /**
     * Saves smart card to payment
     *
     * @param amount amount of payment
     * @param type type of payment being received
     * @param smartCardId id from smart card being deducted
     * @param transactionDirection direction of transaction
     */
    public Payment(double amount, String type, String smartCardId, String transactionDirection) {
        this.amount = amount;
        this.type = type;
        this.smartCardId = smartCardId;
        this.transactionDirection = transactionDirection;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSmartCardId() {
        return this.smartCardId;
    }

    public void setSmartCardId(String smartCardId) {
        this.smartCardId = smartCardId;
    }

    public String getTransactionDirection() {
        return this.transactionDirection;
    }

    public void setTransactionDirection(String transactionDirection) {
        this.transactionDirection = transactionDirection;
    }

    public Long getReason() {
        return this.reasonId;
    }

    public void setReason(Long reason) {
        this.reasonId = reason;
    }

    public Long getRmid() {
        return this.rmid;
    }

    public void setRmid(Long rmid) {
        this.rmid = rmid;
    }

    public String getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Long getReasonId() {
        return this.reasonId;
    }

    public void setReasonId(Long reasonId) {
        this.reasonId = reasonId;
    }

    public Long getCouponId() {
        return this.couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public int getCouponCount() {
        return this.couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public Long getPaymentId() {
        return this.paymentId;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public void setCouponCount(Integer couponCount) {
        this.couponCount = couponCount;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isCoupon() {
        return this.isCoupon;
    }

    public boolean isNopay() {
        return this.isNopay;
    }

    /**
     * This builds one "type,subType,amount" line per payment. The map is a HashMap, so the lines
     * after the optional first one come in no fixed order.
     */
    public static ArrayList<String> getFareMessage(HashMap<String, Payment> fareList, String boardingWastedPayType){
        ArrayList<String> fareMessage = new ArrayList<>();
        // Only an empty string skips this line, and null still adds one. A pay type "cash" adds
        // "cash,cash,0".
        if(!"".equals(boardingWastedPayType))
            fareMessage.add(boardingWastedPayType + "," + boardingWastedPayType + ",0");
        //check if current payment is a coupon or nopay
        for(String s : fareList.keySet()){
            Payment p = fareList.get(s);
            double amount = p.getAmount();
            // Plain payments keep an empty subtype, e.g. "cash,,2.0".
            String subType = "";
            Log.i("Paytype", "current paytype is " + s + "coupon? " + (s.contains("coupon")) + ", nopay? " + "nopay".equalsIgnoreCase(s));

            // Any key containing "coupon" (case-sensitive) collapses to "coupon", with the
            // coupon's name as subtype. findCoupon's result is dereferenced directly, so the
            // coupon id must resolve.
            if(s.contains("coupon")){
                s = "coupon";
                Coupon cp = DataHelper.findCoupon(p.getCouponId());
                subType = cp.getName();
            }
            else if("nopay".equalsIgnoreCase(s)){
                subType = DataHelper.findReason(p.getReasonId()).getReason();
                s = "nopay";
            }

            // The amount uses double's string form, so 2 prints as "2.0" and 2.5 as "2.5".
            String fareMessageFormat = s + "," + subType + "," + amount;
            fareMessage.add(fareMessageFormat);
        }
        return fareMessage;
    }
}
