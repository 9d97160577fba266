/*
 * Adapts two parallel arrays, labels and drawable resource ids, into dropdown rows of text plus
 * icon, matched by position. The first row gets extra top padding and the last row extra bottom
 * padding. That padding comes from a dimension read once in the constructor.
 */
package com.vellenex.visonicalerts.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;

public class DropDownListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mItems;
    /**
     * Must be at least as long as mItems, since getView indexes both arrays with the same
     * position.
     */
    private int[] mItemsDrawables;
    private int mExtraPadding;

    public DropDownListAdapter(Context context, String[] items, int[] itemsDrawables) {
        mContext = context;
        mItems = items;
        mItemsDrawables = itemsDrawables;
        mExtraPadding = mContext.getResources().getDimensionPixelSize(R.dimen.dropdown_list_heading_trailing_extra_padding);
    }

    @Override
    public int getCount() {
        // The count comes from the labels alone.
        return mItems.length;
    }

    @Override
    public Object getItem(int i) {
        return mItems[i];
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so ids are stable only while the arrays stay
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.dropdown_listitem, viewGroup, false);
        }
        // Reset on every bind because rows are recycled; otherwise a view reused from the first or
        // last slot would keep its extra padding.
        view.setPadding(0, 0, 0, 0);
        if(i == 0){
            view.setPadding(0, mExtraPadding, 0, 0);
        }
        // With a single item both checks match, and this call replaces the top padding, so that
        // row gets only the bottom padding.
        if(i == getCount() - 1){
            view.setPadding(0, 0, 0, mExtraPadding);
        }
        TextView textView = (TextView) view.findViewById(R.id.dropdown_list_item_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.dropdown_list_item_drawable);
        textView.setText(mItems[i]);
        imageView.setImageResource(mItemsDrawables[i]);
        return view;
    }
}
