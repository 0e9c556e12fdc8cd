/*
 * Declares paired accessors for a customer record: each of the thirteen fields has a realmGet$
 * reader and a realmSet$ writer taking the same type, so any implementing class exposes every
 * field both ways.
 */
package io.realm;

import com.quatelin.payment.models.SmartCard;

public interface CustomerRealmProxyInterface {
    /**
     * Boxed Long fields such as userId, rmid and agencyDesignator can be null, while balance,
     * isPaid and isRMPayCustomer are primitives with no null state.
     */
    public Long realmGet$userId();
    public String realmGet$forename();
    public String realmGet$surname();
    public int realmGet$balance();
    public boolean realmGet$isPaid();
    public String realmGet$tripDate();
    public String realmGet$rideReference();
    public Long realmGet$rmid();
    public boolean realmGet$isRMPayCustomer();
    public Long realmGet$agencyDesignator();
    public SmartCard realmGet$smartCard();
    public String realmGet$smartCardId();
    public String realmGet$message();
    public void realmSet$userId(Long value);
    public void realmSet$forename(String value);
    public void realmSet$surname(String value);
    public void realmSet$balance(int value);
    public void realmSet$isPaid(boolean value);
    public void realmSet$tripDate(String value);
    public void realmSet$rideReference(String value);
    public void realmSet$rmid(Long value);
    public void realmSet$isRMPayCustomer(boolean value);
    public void realmSet$agencyDesignator(Long value);
    public void realmSet$smartCard(SmartCard value);
    public void realmSet$smartCardId(String value);
    public void realmSet$message(String value);
}
