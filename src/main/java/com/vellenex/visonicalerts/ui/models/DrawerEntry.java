/*
 * A navigation drawer row model that holds a menu item id, a string title and a drawable icon as
 * resource ids, plus child sub-entries that the expandable RecyclerView library reads through
 * getChildList.
 */
package com.vellenex.visonicalerts.ui.models;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.Collections;
import java.util.List;

public class DrawerEntry implements Parent<DrawerSubEntry> {

    private final int itemId;
    private final int title;
    private final int icon;
    /**
     * The empty default is always replaced by the constructor argument.
     */
    private List<DrawerSubEntry> subEntries = Collections.emptyList();

    public DrawerEntry(@IdRes int itemId, @StringRes int title, @DrawableRes int icon,
                       List<DrawerSubEntry> subEntries) {
        this.itemId = itemId;
        this.title = title;
        this.icon = icon;
        this.subEntries = subEntries;
    }

    @Override
    public List<DrawerSubEntry> getChildList() {
        return subEntries;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every entry starts collapsed, so its sub-entries stay hidden until it is expanded.
        return false;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getItemId() {
        return itemId;
    }
}
