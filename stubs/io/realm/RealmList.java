package io.realm;

import java.util.ArrayList;

/**
 * Part of the Realm stand-in (see Realm): a list field of a model. When its owner is copied into
 * the store, each element is copied in too.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
