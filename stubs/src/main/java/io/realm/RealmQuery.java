// Stand-in for Realm's io.realm.RealmQuery: filters the stored objects of one class by field value.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    final Store mStore;
    private final Class<E> mClass;
    private final List<Predicate<Object>> mConditions = new ArrayList<>();

    RealmQuery(Store store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, v -> Objects.equals(v, value));
    }

    /** Both ends included. */
    public RealmQuery<E> between(String fieldName, int from, int to) {
        return filter(fieldName, v -> v != null && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    public E findFirst() {
        List<E> found = find(null);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null);
    }

    /** Ascending, nulls first. */
    public RealmResults<E> findAllSorted(String fieldName) {
        return new RealmResults<>(this, fieldName);
    }

    private RealmQuery<E> filter(String path, Predicate<Object> condition) {
        // The field path is looked up only when an object is tested, so a wrong field name throws
        // from find and never throws for a class with no stored objects, unlike Realm, which
        // rejects the name when the condition is added.
        mConditions.add(object -> condition.test(Store.get(object, path)));
        return this;
    }

    /** The matching objects in the order they were stored, or sorted by sortField. */
    @SuppressWarnings("unchecked")
    List<E> find(String sortField) {
        List<E> found = new ArrayList<>();
        for (Object object : mStore.objects(mClass)) {
            boolean matches = true;
            for (Predicate<Object> condition : mConditions) {
                matches &= condition.test(object);
            }
            if (matches) {
                found.add(mClass.cast(object));
            }
        }
        if (sortField != null) {
            found.sort((a, b) -> {
                Comparable<Object> x = (Comparable<Object>) Store.get(a, sortField);
                Object y = Store.get(b, sortField);
                return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
            });
        }
        return found;
    }
}
