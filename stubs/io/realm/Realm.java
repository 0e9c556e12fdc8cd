/*
 * Imitates Realm in memory without its native library. The encryption key is only compared with
 * the one a path was first opened with and never encrypts anything. Nothing is written to disk, so
 * stored data lasts only as long as the process.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Realm mobile database, whose library is native and cannot run on the JVM: a
 * small in-memory object store doing what the app calls. One store lives per configured path for
 * the life of the process, opened only with the key it was first opened with. Copying an object in
 * makes a managed instance of the model's io.realm.XxxRealmProxy holding the stored values (fields
 * marked @Ignore are left out); copyToRealmOrUpdate replaces the stored object with the same
 * @PrimaryKey and, as in Realm, is refused for a class without one. Writes need a transaction,
 * and a transaction cannot begin inside another.
 * Transactions are not rolled back: changes made before a failure stay. executeTransactionAsync
 * runs on the calling thread and then calls its callback.
 */
public class Realm {

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Map<Class<?>, List<RealmObject>>> stores = new HashMap<>();
    private static final Map<String, byte[]> keys = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> store;
    /**
     * Each Realm instance has its own flag, so two instances on one path can both be in a
     * transaction at once. Real Realm makes a second beginTransaction wait until the first
     * transaction ends.
     */
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        synchronized (stores) {
            byte[] key = keys.get(configuration.path);
            if (stores.containsKey(configuration.path) && !Arrays.equals(key, configuration.key)) {
                throw new IllegalArgumentException("Illegal Realm path or encryption key: " + configuration.path);
            }
            if (!stores.containsKey(configuration.path)) {
                stores.put(configuration.path, new HashMap<Class<?>, List<RealmObject>>());
                keys.put(configuration.path, configuration.key);
            }
            store = stores.get(configuration.path);
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        // Only the default configuration is checked. Real Realm throws when init has not been
        // called, but this stub works without init once a configuration is set.
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first");
        }
        return new Realm(defaultConfiguration);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /** Ends the transaction; as with a failure, changes already made stay. */
    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /**
     * Empty, so the instance stays usable after close. Real Realm throws IllegalStateException
     * when a closed instance is used.
     */
    public void close() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            inTransaction = false;
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                       Transaction.OnError onError) {
        try {
            executeTransaction(transaction);
        } catch (Throwable error) {
            onError.onError(error);
            return;
        }
        onSuccess.onSuccess();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return copy(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return copy(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copy(object, true));
        }
        return managed;
    }

    /** The stored objects of the class as they are now. */
    List<RealmObject> table(Class<?> clazz) {
        synchronized (store) {
            return new ArrayList<>(liveTable(clazz));
        }
    }

    void delete(RealmObject object) {
        synchronized (store) {
            List<RealmObject> table = liveTable(object.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    object.realm$deleted = true;
                    return;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        if (object.realm$realm != null && !object.realm$deleted) {
            return object;
        }
        Class<?> model = modelClass(object.getClass());
        Field key = null;
        for (Field field : fields(model)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (update && key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + model);
        }
        synchronized (store) {
            List<RealmObject> table = liveTable(model);
            RealmObject target = null;
            for (RealmObject stored : table) {
                if (key != null && sameValue(get(key, stored), get(key, object))) {
                    target = stored;
                }
            }
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
            }
            if (target == null) {
                try {
                    target = (RealmObject) Class.forName("io.realm." + model.getSimpleName() + "RealmProxy").newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("No proxy class for " + model, e);
                }
                target.realm$realm = this;
                table.add(target);
            }
            for (Field field : fields(model)) {
                Object value = get(field, object);
                if (value instanceof RealmObject) {
                    value = copy((RealmObject) value, update);
                } else if (value instanceof RealmList) {
                    RealmList<RealmObject> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.add(copy((RealmObject) element, update));
                    }
                    value = list;
                }
                set(field, target, value);
            }
            return (E) target;
        }
    }

    /** The store's own list for the model of this class; callers hold the store's lock. */
    private List<RealmObject> liveTable(Class<?> clazz) {
        Class<?> model = modelClass(clazz);
        if (!store.containsKey(model)) {
            store.put(model, new ArrayList<RealmObject>());
        }
        return store.get(model);
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static Class<?> modelClass(Class<?> clazz) {
        while (clazz.getSuperclass() != RealmObject.class) {
            clazz = clazz.getSuperclass();
        }
        return clazz;
    }

    private static List<Field> fields(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Field field : model.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && !field.isAnnotationPresent(Ignore.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(modelClass(clazz))) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in " + clazz);
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Equal values, where whole numbers of any width compare by value.
     */
    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number
                && !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
