package io.realm;

/**
 * Part of the Realm stand-in (see Realm): the listener type the app declares.
 */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
