package io.realm;

import com.quatelin.payment.models.SmartCard;

/**
 * Realm's generated subclass of SmartCard: the store hands out each managed SmartCard as one of these.
 */
public class SmartCardRealmProxy extends SmartCard {
}
