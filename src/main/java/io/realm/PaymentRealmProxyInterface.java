/*
 * Declares paired accessors for a payment record: thirteen fields, each with a realmGet$ reader
 * and a realmSet$ writer of matching type, so an implementation must expose both directions for
 * every field.
 */
package io.realm;

public interface PaymentRealmProxyInterface {
    public String realmGet$type();
    /**
     * amount is a double, not an exact decimal type.
     */
    public double realmGet$amount();
    public String realmGet$transactionDirection();
    public String realmGet$paymentType();
    public String realmGet$transactionId();
    public Long realmGet$rmid();
    public Long realmGet$reasonId();
    public String realmGet$smartCardId();
    /**
     * isCoupon and isNopay are primitives with no null state; couponCount is a boxed Integer and
     * may be null.
     */
    public boolean realmGet$isCoupon();
    public Integer realmGet$couponCount();
    public boolean realmGet$isNopay();
    public Long realmGet$paymentId();
    public Long realmGet$couponId();
    public void realmSet$type(String value);
    public void realmSet$amount(double value);
    public void realmSet$transactionDirection(String value);
    public void realmSet$paymentType(String value);
    public void realmSet$transactionId(String value);
    public void realmSet$rmid(Long value);
    public void realmSet$reasonId(Long value);
    public void realmSet$smartCardId(String value);
    public void realmSet$isCoupon(boolean value);
    public void realmSet$couponCount(Integer value);
    public void realmSet$isNopay(boolean value);
    public void realmSet$paymentId(Long value);
    public void realmSet$couponId(Long value);
}
