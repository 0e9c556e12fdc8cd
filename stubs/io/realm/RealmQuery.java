package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Realm stand-in (see Realm): a query over the stored objects of one model class,
 * narrowed by equalTo conditions on its fields.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        Realm.field(clazz, fieldName);
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.table(clazz)) {
            if (matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        return new RealmResults<>(realm, found);
    }

    /**
     * Returns the first match, or null when there is none.
     */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            Object stored = Realm.get(Realm.field(clazz, fields.get(i)), object);
            if (!Realm.sameValue(stored, values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
