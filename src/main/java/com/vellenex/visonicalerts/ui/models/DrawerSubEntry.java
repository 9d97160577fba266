/*
 * Holds an item id, a string id and a drawable id for one drawer child row; the constructor sets
 * them and they never change.
 */
package com.vellenex.visonicalerts.ui.models;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

/**
 * Child row of a {@link DrawerEntry}: item id, title and icon.
 */
public class DrawerSubEntry {

    private final int itemId;
    private final int title;
    private final int icon;

    /**
     * Values are stored as given; the annotations only let lint check the kind of each id, and
     * nothing is validated.
     */
    public DrawerSubEntry(@IdRes int itemId, @StringRes int title, @DrawableRes int icon) {
        this.itemId = itemId;
        this.title = title;
        this.icon = icon;
    }

    public int getItemId() {
        return itemId;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
