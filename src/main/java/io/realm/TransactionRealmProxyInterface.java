/*
 * Declares paired accessors for a transaction record, eight fields each with a realmGet$ reader
 * and a matching realmSet$ writer.
 */
package io.realm;

import com.quatelin.payment.models.Payment;

public interface TransactionRealmProxyInterface {
    public String realmGet$tripDate();
    public String realmGet$rideReference();
    /**
     * payments holds a RealmList of Payment records, linking one transaction to many payments;
     * total is kept as a separate double.
     */
    public RealmList<Payment> realmGet$payments();
    public Long realmGet$rmid();
    public Long realmGet$userId();
    public Long realmGet$driverId();
    public String realmGet$transactionId();
    public double realmGet$total();
    public void realmSet$tripDate(String value);
    public void realmSet$rideReference(String value);
    public void realmSet$payments(RealmList<Payment> value);
    public void realmSet$rmid(Long value);
    public void realmSet$userId(Long value);
    public void realmSet$driverId(Long value);
    public void realmSet$transactionId(String value);
    public void realmSet$total(double value);
}
