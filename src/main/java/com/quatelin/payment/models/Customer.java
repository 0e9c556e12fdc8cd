/*
 * Holds one trip's customer record and computes what has been paid, what remains due and the
 * change to return. Payments are kept in a map keyed by payment type. getPaidTotal feeds
 * getChange, getAbsoluteChange, getSummarizedFarePrice and getExpectedTransactionValue. The
 * balance is persisted as an integer count of hundredths and exposed as a two-decimal BigDecimal
 * through getBalance and setBalance. Realm does not store fields marked Ignore, and the Parcel
 * annotation makes Parceler copy bean properties through their getters and setters.
 */
package com.quatelin.payment.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import io.realm.CustomerRealmProxy;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN, analyze={Customer.class}, implementations = {CustomerRealmProxy.class})
public class Customer extends RealmObject {

    @PrimaryKey
    @SerializedName("tripId")
    private String rideReference;
    // The factor between the stored balance int and its decimal value.
    @Ignore
    private static BigDecimal BASE_VAL = new BigDecimal("100");
    // Every use passes this as the rounding-mode argument, where 4 is BigDecimal.ROUND_HALF_UP;
    // the scale is given separately as 2.
    @Ignore
    private static int VALUE_SCALE = 4;
    @Ignore
    private Long driverId;
    private Long agencyDesignator;
    @SerializedName("user_id")
    private Long userId;
    private String forename;
    private String surname;
    private Long rmid;
    @SerializedName("rmpayCustomer")
    private boolean isRMPayCustomer;
    private String message;
    private String smartCardId;
    @SerializedName("tripDate")
    private String tripDate;
    // The balance in hundredths, e.g. 12.34 is stored as 1234; see getBalance and setBalance.
    private int balance;
    private boolean isPaid;
    private SmartCard smartCard;
    // The decimal form of balance, set by setBalance or refreshed by getBalance; Realm does not
    // persist it.
    @Ignore
    private BigDecimal balanceValue;
    @Ignore
    private BigDecimal totalExtraPrice;
    @Ignore
    private BigDecimal farePrice;
    // Keyed by payment type, so each key holds at most one payment.
    @Ignore
    private HashMap<String, Payment> payments;
    @Ignore
    private ArrayList<Extra> extrasList;
    @Ignore
    private ArrayList<Coupon> couponList;

    // Starts with empty collections and zero prices so the totals and change methods can run
    // before any payment or extra is added.
    public Customer(){
        super();
        this.extrasList = new ArrayList<>();
        this.couponList = new ArrayList<>();
        this.totalExtraPrice = BigDecimal.ZERO;
        this.farePrice = BigDecimal.ZERO;
        this.payments = new HashMap<>();
        setPaid(false);
    }

    // Sets only rmid; unlike the no-argument constructor, it does not initialise the collections
    // or prices.
    public Customer(Long rmid){
        this.rmid = rmid;
    }

    public ArrayList<Extra> getExtrasList() {
        return extrasList;
    }

    public ArrayList<Coupon> getCouponList() {
        return couponList;
    }

    public void setCouponList(ArrayList<Coupon> couponList) {
        this.couponList = couponList;
    }

    public void setExtrasList(ArrayList<Extra> extrasList) {
        this.extrasList = extrasList;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public BigDecimal getFarePrice() {
        return farePrice;
    }

    public void setFarePrice(BigDecimal farePrice) {
        this.farePrice = farePrice;
    }

    public BigDecimal getBalance() {
        // Divides the hundredths by 100 to two decimals with half-up rounding, e.g. 1234 gives
        // 12.34, and caches the result in balanceValue.
        balanceValue = new BigDecimal(balance).divide(BASE_VAL, 2, VALUE_SCALE);
        return balanceValue;
    }

    public void setBalance(BigDecimal balance) {
        // Scales by 100, rounds half-up to two decimals, then intValue drops the fraction. For
        // example, 12.345 becomes 1234.500, then 1234.50, then 1234, so only whole hundredths are
        // kept.
        this.balance = balance.multiply(BASE_VAL).setScale(2, VALUE_SCALE).intValue();
        this.balanceValue = balance;
    }

    public BigDecimal getTotalExtraPrice() {
        return totalExtraPrice;
    }

    public void setTotalExtraPrice(BigDecimal totalExtraPrice) {
        this.totalExtraPrice = totalExtraPrice;
    }

    public boolean isRMPayCustomer() {
        return isRMPayCustomer;
    }

    public void setRMPayCustomer(boolean RMPayCustomer) {
        isRMPayCustomer = RMPayCustomer;
    }

    public HashMap<String, Payment> getPayments(){
        return payments;
    }

    public void setPayments(HashMap payments) {
        this.payments = payments;
    }

    public void addPayment(Payment payment){
        String paymentType = payment.getType();
        // A positive amount replaces any earlier payment of the same type; a negative amount falls
        // into the else branch just as zero does.
        if(payment.getAmount() > 0.00){
            payments.put(paymentType, payment);
        }else {
            //a zero amount drops any stored payment of this type
            if(payments.get(paymentType) != null) payments.remove(paymentType);
        }
    }

    // Stores the payment whatever its amount, replacing any earlier payment of the same type.
    public void addDefaultPayment(Payment payment){
        String paymentType = payment.getType();
        payments.put(paymentType, payment);
    }

    // Also removes the payments stored as "<type>-<name>", as coupon payments are.
    public void removePayment(String paymentType){
        // Removal goes through the iterator because removing from the map during a for-each over
        // its keys would throw ConcurrentModificationException.
        Iterator<String> types = payments.keySet().iterator();
        while (types.hasNext()) {
            String type = types.next();
            if (type.equals(paymentType) || type.startsWith(paymentType + "-")) types.remove();
        }
    }

    public BigDecimal getChange(){
        // Change is the paid total minus fare plus extras, e.g. paying 20.00 on a fare of 15.00
        // with 2.00 extras gives 3.00; a negative result means the fare is not yet covered.
        BigDecimal change = getPaidTotal().subtract(farePrice.add(totalExtraPrice)).setScale(2, VALUE_SCALE);
        // No change is given when the fare is underpaid, or when a payment is stored under the
        // exact key "coupon".
        if(change.compareTo(BigDecimal.ZERO) < 0 || payments.containsKey("coupon")) return BigDecimal.ZERO;
        return change;
    }

    // Works like getChange but has no zero floor and no coupon-key rule; instead, any coupon
    // overpayment is subtracted so that only non-coupon money counts as change.
    public BigDecimal getAbsoluteChange(){
        BigDecimal couponChange = BigDecimal.ZERO, tempFare = farePrice;

        for(Payment payment : payments.values()){
            if(payment.isCoupon()){
                // Each coupon lowers a running fare, and couponChange keeps that remainder only
                // when it is negative. For example, with a fare of 10, one coupon of 12, cash of 5
                // and no extras, tempFare is -2, so the result is 17 - 10 - 2 = 5. With several
                // coupons, only the remainder after the last one visited counts, and HashMap order
                // decides which coupon that is.
                tempFare = tempFare.subtract(BigDecimal.valueOf(payment.getAmount()));
                couponChange = tempFare;
                if(couponChange.compareTo(BigDecimal.ZERO) > 0)
                    couponChange = BigDecimal.ZERO;
            }

        }
        Log.i("change", "CouponChange: " + couponChange + "\n" +
                "Total fare: " + totalExtraPrice + "\n" +
                "Fare price: " + farePrice + "\n" +
                "Paid total: " + getPaidTotal() + "\n" +
                "Coupon change: " + couponChange);
        return getPaidTotal().subtract(farePrice.add(totalExtraPrice)).add(couponChange).setScale(2, VALUE_SCALE);
    }

    public BigDecimal getTempChange(BigDecimal totalFareAmount, BigDecimal paymentAmount){
        // Applies the getChange formula to amounts the caller supplies; only the extras come from
        // this customer's state, and a negative result floors at zero.
        BigDecimal change = paymentAmount.subtract(totalFareAmount.add(totalExtraPrice)).setScale(2, VALUE_SCALE);
        if(change.compareTo(BigDecimal.ZERO) < 0)return BigDecimal.ZERO;
        return change;
    }

    public BigDecimal getPaidTotal(){
        BigDecimal totalPaid = BigDecimal.ZERO;
        // Rounds the running sum half-up to two decimals after every addition, so each payment
        // amount is in effect rounded as it is added.
        ArrayList<Payment> paymentList = new ArrayList<>(payments.values());

        for (Payment payment : paymentList){
            totalPaid = totalPaid.add(new BigDecimal(payment.getAmount())).setScale(2, VALUE_SCALE);
        }
        return totalPaid;
    }

    public Long getRmid() {
        return rmid;
    }

    public void setRmid(Long rmid) {
        this.rmid = rmid;
    }

    public Long getDriverId() {
        return driverId;
    }

    public void setDriverId(Long driverId) {
        this.driverId = driverId;
    }

    public BigDecimal getSummarizedFarePrice(){
        // The amount still owed is fare plus extras minus everything paid, floored at zero; e.g. a
        // fare of 15 with 2 extras and 10 paid gives 7.
        BigDecimal summarizedFarePrice = farePrice.add(totalExtraPrice).subtract(getPaidTotal());
        if(summarizedFarePrice.compareTo(BigDecimal.ZERO) < 0) return BigDecimal.ZERO;
        return summarizedFarePrice;
    }

    public BigDecimal getExpectedTransactionValue(){
        // Returns the balance left after covering what is still owed, which is negative when the
        // balance falls short. It reads the cached balanceValue, so setBalance or getBalance must
        // have run first.
        return balanceValue.subtract(getSummarizedFarePrice());
    }

    public String getSmartCardId() {
        return smartCardId;
    }

    public void setSmartCardId(String smartCardId) {
        this.smartCardId = smartCardId;
    }

    public String getRideReference() {
        return rideReference;
    }

    public void setRideReference(String rideReference) {
        this.rideReference = rideReference;
    }

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }

    public Long getAgencyDesignator() {
        return agencyDesignator;
    }

    public void setAgencyDesignator(Long agencyDesignator) {
        this.agencyDesignator = agencyDesignator;
    }

    public SmartCard getSmartCard() {
        return smartCard;
    }

    public void setSmartCard(SmartCard smartCard) {
        this.smartCard = smartCard;
    }

    public BigDecimal getCouponTotalValue(){
        BigDecimal value = BigDecimal.ZERO;
        // Sums each coupon's getTotal value; couponList must be non-null here.
        for(Coupon item : couponList){
            value = value.add(new BigDecimal(item.getTotal()));
        }
        return value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
