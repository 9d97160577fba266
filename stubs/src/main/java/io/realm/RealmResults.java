// Stand-in for Realm's io.realm.RealmResults: live query results that follow each commit.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> mQuery;
    private final String mSortField;
    private List<E> mItems;
    private long mVersion;

    RealmResults(RealmQuery<E> query, String sortField) {
        mQuery = query;
        mSortField = sortField;
    }

    private List<E> items() {
        long version = mQuery.mStore.mVersion;
        // Any commit of the store, from any thread, makes the next read re-run the query, whereas
        // Realm moves a thread's results only when that thread's Realm advances.
        if (mItems == null || version != mVersion) {
            mItems = mQuery.find(mSortField);
            mVersion = version;
        }
        return mItems;
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    /** Fires after a commit that changed which objects match or any of their fields. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        mQuery.mStore.addListener(this, listener, () -> {
            List<Object> state = new ArrayList<>();
            for (E item : items()) {
                state.add(item);
                state.add(Store.values(item));
            }
            return state;
        });
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        mQuery.mStore.removeListener(this, listener);
    }
}
