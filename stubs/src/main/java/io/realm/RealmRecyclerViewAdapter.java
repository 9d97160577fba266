// Stand-in for io.realm.RealmRecyclerViewAdapter (realm-android-adapters, not served): a RecyclerView adapter over stored objects that refreshes on change.
package io.realm;

import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private final OrderedRealmCollection<T> mData;
    private final boolean mAutoUpdate;
    /**
     * Any change redraws the whole list here, while the library's adapter reports only the
     * removed, inserted and changed item ranges.
     */
    private final RealmChangeListener<RealmResults<T>> mListener = results -> notifyDataSetChanged();

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        mData = data;
        mAutoUpdate = autoUpdate;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int index) {
        return mData == null ? null : mData.get(index);
    }

    /** With autoUpdate, live results are watched while a RecyclerView shows them. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mAutoUpdate && mData instanceof RealmResults) {
            ((RealmResults<T>) mData).addChangeListener(mListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mAutoUpdate && mData instanceof RealmResults) {
            ((RealmResults<T>) mData).removeChangeListener(mListener);
        }
    }
}
