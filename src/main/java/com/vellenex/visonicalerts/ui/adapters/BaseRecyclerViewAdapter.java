package com.vellenex.visonicalerts.ui.adapters;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.visonicalerts.ui.DataBindable;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; each row's holder binds its item itself.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder & DataBindable<T>>
        extends RecyclerView.Adapter<VH> {

    private final List<T> mData = new ArrayList<>();

    protected abstract VH getNewViewHolder(ViewGroup parent);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return getNewViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The items are copied, so later changes to the caller's list do not show here.
     */
    public void setData(List<T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list; whoever changes it must notify the adapter.
     */
    public List<T> getEditableData() {
        return mData;
    }

    protected View getViewFromLayout(@LayoutRes int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
