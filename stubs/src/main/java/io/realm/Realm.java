// Stand-in for Realm's io.realm.Realm: an in-memory store (the real library needs native code).
package io.realm;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One store per configuration, kept for the process. Model objects are plain Java objects: a
 * managed object is the stored instance itself, so its setters change the store directly (call
 * them inside a transaction, as Realm requires).
 */
public class Realm {

    private static final Map<RealmConfiguration, Store> STORES = new WeakHashMap<>();
    private static RealmConfiguration sDefaultConfiguration;

    private final Store mStore;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        mStore = store;
    }

    public static void init(Context context) {
        if (sDefaultConfiguration == null) {
            sDefaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    /** The first open of a configuration makes its store and runs its initial data. */
    public static Realm getDefaultInstance() {
        synchronized (STORES) {
            Store store = STORES.get(sDefaultConfiguration);
            if (store != null) {
                return new Realm(store);
            }
            store = new Store();
            STORES.put(sDefaultConfiguration, store);
            Realm realm = new Realm(store);
            if (sDefaultConfiguration.mInitialData != null) {
                realm.executeTransaction(sDefaultConfiguration.mInitialData);
            }
            return realm;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(mStore, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return mStore.create(clazz, null, null);
    }

    /** For a class with a @PrimaryKey; a value already stored is refused, as in Realm. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return mStore.create(clazz, Store.primaryKey(clazz), primaryKeyValue);
    }

    public void beginTransaction() {
        mStore.beginTransaction();
    }

    public void commitTransaction() {
        mStore.commit();
    }

    /** Plain objects can't be rolled back, so a transaction that throws still commits what it changed. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public void close() {
        // The store outlives its instances; an instance holds nothing to free.
    }
}
