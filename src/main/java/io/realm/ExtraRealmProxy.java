package io.realm;

import com.quatelin.payment.models.Extra;

/**
 * Realm's generated subclass of Extra: the store hands out each managed Extra as one of these.
 */
public class ExtraRealmProxy extends Extra {
}
