/*
 * Lists panel statuses in a RecyclerView, each row showing the panel id and alias. A click on a
 * row hands the clicked PanelStatus to an optional listener. setItems replaces the contents under
 * a lock but sends no change notification, so the view shows new items only after a notify call
 * made elsewhere.
 */
package com.vellenex.visonicalerts.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.databasemodel.PanelStatus;
import com.vellenex.visonicalerts.ui.adapters.holders.PanelHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PanelsAdapter extends RecyclerView.Adapter<PanelHolder> {

    /**
     * A list owned by the adapter: setItems copies elements into it, so later changes to the
     * caller's list do not show here.
     */
    private List<PanelStatus> mItems = new ArrayList<>();
    /**
     * Only setItems takes this lock; getItem and getItemCount read without it.
     */
    private final Lock mItemsModificationLock = new ReentrantLock();
    private OnPanelClickListener mPanelClickListener;

    public PanelsAdapter(){
    }

    @Override
    public PanelHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.panel_name_and_alias_layout, viewGroup, false);
        // RecyclerView's layout params extend MarginLayoutParams, so this cast holds when
        // viewGroup is the RecyclerView.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Moves the left margin into padding and zeroes both margins, so the row spans the full
        // width while its content stays inset. Example: a side padding of 16px and a left margin
        // of 8px give 24px of padding on both sides. The right margin is dropped, not added.
        int sidePadding = context.getResources().getDimensionPixelSize(R.dimen.panel_list_item_side_padding);
        sidePadding += layoutParams.leftMargin;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        view.setPadding(sidePadding, view.getPaddingTop(), sidePadding, view.getPaddingBottom());
        return new PanelHolder(view);
    }

    @Override
    public void onBindViewHolder(PanelHolder holder, int position) {
        PanelStatus ps = getItem(position);
        holder.panelId.setText(ps.getPanelId());
        holder.panelAlias.setText(ps.getPanelAlias());
        holder.itemView.setOnClickListener(
                view -> {
                    // The position is read at click time rather than captured at bind, so a moved
                    // row reports its current item. NO_POSITION, such as during a removal, is
                    // ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if(mPanelClickListener != null && adapterPosition != RecyclerView.NO_POSITION){
                        mPanelClickListener.onPanelClicked(view, getItem(adapterPosition));
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public PanelStatus getItem(int position) {
        // No bounds check: an out-of-range position throws IndexOutOfBoundsException from the
        // list.
        return mItems.get(position);
    }

    public void setItems(List<PanelStatus> items) {
        mItemsModificationLock.lock();
        try{
            // Clearing and refilling keeps the same list object, so mItems is never replaced by
            // the caller's list.
            mItems.clear();
            mItems.addAll(items);
        }finally {
            mItemsModificationLock.unlock();
        }
    }

    public void setPanelClickListener(OnPanelClickListener panelClickListener) {
        // Passing null turns click reporting off; the click lambda checks for null on each click.
        mPanelClickListener = panelClickListener;
    }

    public interface OnPanelClickListener {
        void onPanelClicked(View v, PanelStatus panelStatus);
    }
}
