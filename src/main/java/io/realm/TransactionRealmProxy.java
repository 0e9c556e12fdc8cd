package io.realm;

import com.quatelin.payment.models.Transaction;

/**
 * Realm's generated subclass of Transaction: the store hands out each managed Transaction as one of these.
 */
public class TransactionRealmProxy extends Transaction {
}
