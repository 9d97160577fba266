// Stand-in for Realm's storage core: the objects of one configuration, kept in memory per class.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

final class Store {

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<Object>> mObjects = new ConcurrentHashMap<>();
    private final ReentrantLock mWriteLock = new ReentrantLock();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /** Raised by each commit; live results re-run their query when it moves. */
    volatile long mVersion;

    List<Object> objects(Class<?> clazz) {
        return mObjects.computeIfAbsent(clazz, c -> new CopyOnWriteArrayList<>());
    }

    void beginTransaction() {
        if (mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        mWriteLock.lock();
    }

    void checkInTransaction() {
        if (!mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Ends the transaction and tells each listener whose observed state changed. */
    void commit() {
        checkInTransaction();
        mVersion++;
        mWriteLock.unlock();
        for (Listener listener : mListeners) {
            Object state = listener.mState.get();
            if (state.equals(listener.mLastState)) {
                continue;
            }
            listener.mLastState = state;
            Runnable fire = () -> {
                if (mListeners.contains(listener)) {
                    listener.mListener.onChange(listener.mOwner);
                }
            };
            // Each listener hears on the thread that registered it, as in Realm.
            if (listener.mHandler == null || listener.mHandler.getLooper().isCurrentThread()) {
                fire.run();
            } else {
                listener.mHandler.post(fire);
            }
        }
    }

    <E> E create(Class<E> clazz, Field primaryKey, Object primaryKeyValue) {
        checkInTransaction();
        E object;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        // Realm starts a required text field as "" rather than null.
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(Required.class) && field.getType() == String.class) {
                set(object, field.getName(), "");
            }
        }
        // With no key value given, a class that has a @PrimaryKey is still created, without a key
        // and without a uniqueness check, while Realm refuses createObject(Class) for such a class
        // with an IllegalArgumentException.
        if (primaryKey != null) {
            for (Object other : objects(clazz)) {
                // A null key value throws NullPointerException here once the class has objects,
                // though Realm accepts null as the key of a nullable primary key field.
                if (primaryKeyValue.equals(get(other, primaryKey.getName()))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            set(object, primaryKey.getName(), primaryKeyValue);
        }
        objects(clazz).add(object);
        if (object instanceof RealmObject) {
            ((RealmObject) object).mStore = this;
        }
        return object;
    }

    void delete(Object object) {
        checkInTransaction();
        // Deleting an object that was already deleted does nothing here, while Realm throws
        // IllegalStateException for an object that is no longer valid.
        objects(object.getClass()).remove(object);
    }

    void addListener(Object owner, RealmChangeListener<?> listener, Supplier<Object> state) {
        Listener entry = new Listener();
        entry.mOwner = owner;
        entry.mListener = listener;
        entry.mState = state;
        // On a thread without a Looper the listener is kept and later runs on the committing
        // thread, while Realm refuses to add a change listener on such a thread with an
        // IllegalStateException.
        entry.mHandler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
        entry.mLastState = state.get();
        mListeners.add(entry);
    }

    void removeListener(Object owner, RealmChangeListener<?> listener) {
        for (Listener entry : mListeners) {
            if (entry.mOwner == owner && entry.mListener == listener) {
                mListeners.remove(entry);
            }
        }
    }

    /** The persisted fields: non-static, non-transient ones declared below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> type = c; type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        result.add(field);
                    }
                }
            }
            return result;
        });
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    /** Reads a field, or a link path such as "process.processToken" (null if a link is null). */
    static Object get(Object object, String path) {
        try {
            for (String name : path.split("\\.")) {
                if (object == null) {
                    return null;
                }
                object = field(object.getClass(), name).get(object);
            }
            return object;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, String name, Object value) {
        try {
            field(object.getClass(), name).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Object> values(Object object) {
        List<Object> values = new ArrayList<>();
        for (Field field : fields(object.getClass())) {
            values.add(get(object, field.getName()));
        }
        return values;
    }

    private static final class Listener {
        Object mOwner;
        RealmChangeListener mListener;
        Supplier<Object> mState;
        Handler mHandler;
        Object mLastState;
    }
}
