package io.realm;

import com.quatelin.payment.models.Payment;

/**
 * Realm's generated subclass of Payment: the store hands out each managed Payment as one of these.
 */
public class PaymentRealmProxy extends Payment {
}
