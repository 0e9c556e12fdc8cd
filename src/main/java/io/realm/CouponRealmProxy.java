package io.realm;

import com.quatelin.payment.models.Coupon;

/**
 * Realm's generated subclass of Coupon: the store hands out each managed Coupon as one of these.
 */
public class CouponRealmProxy extends Coupon {
}
