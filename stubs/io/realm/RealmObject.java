package io.realm;

/**
 * Part of the Realm stand-in (see Realm): the base of every model. An object that the store holds
 * (a managed one, an instance of the model's XxxRealmProxy) knows its Realm; one deleted from the
 * store is no longer valid.
 */
public abstract class RealmObject {

    transient Realm realm$realm;
    transient boolean realm$deleted;

    /**
     * An unmanaged object is always valid; a managed one until it is deleted.
     */
    public final boolean isValid() {
        return !realm$deleted;
    }

    /**
     * Removes this managed object from the store; needs a write transaction.
     */
    public final void deleteFromRealm() {
        if (realm$realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$realm.delete(this);
    }
}
