package io.realm;

import com.quatelin.payment.models.Driver;

/**
 * Realm's generated subclass of Driver: the store hands out each managed Driver as one of these.
 */
public class DriverRealmProxy extends Driver {
}
