package io.realm;

import com.quatelin.payment.models.Reason;

/**
 * Realm's generated subclass of Reason: the store hands out each managed Reason as one of these.
 */
public class ReasonRealmProxy extends Reason {
}
