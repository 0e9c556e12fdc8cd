package io.realm;

import com.quatelin.payment.models.Customer;

/**
 * Realm's generated subclass of Customer: the store hands out each managed Customer as one of these.
 */
public class CustomerRealmProxy extends Customer {
}
