package com.vellenex.visonicalerts.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.adapter.viewholder.DrawerEntryViewHolder;
import com.vellenex.visonicalerts.ui.adapter.viewholder.DrawerSubEntryViewHolder;
import com.vellenex.visonicalerts.ui.models.DrawerEntry;
import com.vellenex.visonicalerts.ui.models.DrawerSubEntry;

import java.util.List;

/**
 * Adapter for the navigation drawer entries
 */

public class DrawerAdapter extends ExpandableRecyclerAdapter<DrawerEntry, DrawerSubEntry, DrawerEntryViewHolder, DrawerSubEntryViewHolder> {

    //Item id of the currently selected item
    private int checkedItemId;
    private LayoutInflater mInflater;
    private OnNavigationItemSelectedListener selectedListener;

    /**
     * The list is handed to the library, and the inflater is created once here and reused for
     * every row.
     */
    public DrawerAdapter(Context context, @NonNull List<DrawerEntry> parentList) {
        super(parentList);
        //Get a layout inflater
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public DrawerEntryViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        //Load layout
        View entry = mInflater.inflate(R.layout.drawer_parent_entry, parentViewGroup, false);
        //Convert to a view holder
        return new DrawerEntryViewHolder(entry);
    }

    @NonNull
    @Override
    public DrawerSubEntryViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        //Load layout
        View entry = mInflater.inflate(R.layout.drawer_child_entry, childViewGroup, false);
        //Convert to a view holder
        return new DrawerSubEntryViewHolder(entry);
    }

    @Override
    public void onBindParentViewHolder(@NonNull DrawerEntryViewHolder parentViewHolder, int parentPosition, @NonNull DrawerEntry parent) {
        //Bind entry to the view holder
        parentViewHolder.bind(parent, selectedListener, checkedItemId == parent.getItemId());
    }

    @Override
    public void onBindChildViewHolder(@NonNull DrawerSubEntryViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull DrawerSubEntry child) {
        //Bind child to the view holder
        childViewHolder.bind(child, selectedListener, checkedItemId == child.getItemId());
    }


    //Call back for selection events
    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener selectedListener) {
        // Rows get the listener when they are bound. Rows bound earlier keep the listener they had
        // until they are bound again.
        this.selectedListener = selectedListener;
    }

    /**
     * Sets the checked item and notifies the list that the view changed
     *
     * @param checkedItemId The id of the item which is selected
     */
    public void setCheckedItem(int checkedItemId) {
        // Until this is called the id is 0, so an entry whose id is 0 shows as checked.
        this.checkedItemId = checkedItemId;
        // Rebinds every entry so the old and new selection both redraw. Passing true keeps the
        // current expanded and collapsed state of the parents.
        notifyParentDataSetChanged(true);
    }

    @FunctionalInterface
    public interface OnNavigationItemSelectedListener {
        /**
         * Receives the item id of the chosen entry, not its position in the list.
         */
        void onSelected(int itemId);
    }
}
