package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Part of the Realm stand-in (see Realm): the managed objects a query found, as they were when it
 * ran.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm, Collection<E> found) {
        super(found);
        this.realm = realm;
    }

    /**
     * Deletes every object of these results from the store; needs a write transaction.
     */
    public boolean deleteAllFromRealm() {
        for (E object : this) {
            realm.delete(object);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
