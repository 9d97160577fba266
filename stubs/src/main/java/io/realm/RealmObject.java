// Stand-in for Realm's io.realm.RealmObject: base of the plain model objects the store keeps.
package io.realm;

import java.util.Arrays;

public abstract class RealmObject implements RealmModel {

    /** The store that keeps this object; null while unmanaged. */
    transient Store mStore;

    /** An unmanaged object is valid; a managed one until it is deleted. */
    public final boolean isValid() {
        return mStore == null || mStore.objects(getClass()).contains(this);
    }

    public final void deleteFromRealm() {
        store().delete(this);
    }

    /** Fires after a commit that changed this object's fields or deleted it. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        store().addListener(this, listener, () -> Arrays.asList(isValid(), Store.values(this)));
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        store().removeListener(this, listener);
    }

    private Store store() {
        if (mStore == null) {
            throw new IllegalStateException("This object is not managed by a Realm");
        }
        return mStore;
    }
}
