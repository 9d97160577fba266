/*
 * Binds a top-level entry of an expandable navigation drawer: its title, a tinted leading icon, a
 * selected state, and, for the two settings entries only, a trailing arrow that follows expansion.
 * bind must run before any click or expansion toggle, because onClick, getExpandIndicator and
 * onExpansionToggled all read the entry and listener that bind stores. A click first goes through
 * ParentViewHolder's own handling and then reports the entry's item id to the listener. A toggle
 * rebuilds both drawables so the arrow flips.
 */
package com.vellenex.visonicalerts.ui.adapter.viewholder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.adapter.DrawerAdapter;
import com.vellenex.visonicalerts.ui.models.DrawerEntry;

public class DrawerEntryViewHolder extends ParentViewHolder {


    private final TextView entry;
    /**
     * Set by bind; null until the first bind, so a click or toggle before it would fail.
     */
    private DrawerEntry parent;
    private DrawerAdapter.OnNavigationItemSelectedListener selectedListener;

    public DrawerEntryViewHolder(@NonNull View itemView) {
        super(itemView);
        entry = (TextView) itemView.findViewById(R.id.entry);
    }

    public void bind(DrawerEntry parent, final DrawerAdapter.OnNavigationItemSelectedListener selectedListener, boolean checked) {
        this.parent = parent;
        this.selectedListener = selectedListener;
        entry.setText(parent.getTitle());
        entry.setCompoundDrawablesWithIntrinsicBounds(getLeftIcon(parent), null, getExpandIndicator(), null);
        // Selected state reaches the compound drawables, whose state-based tint lists pick their
        // color from it.
        entry.setSelected(checked);
    }

    @Override
    public void onClick(View v) {
        // ParentViewHolder's click handling runs first; the listener is told afterwards.
        super.onClick(v);
        if (selectedListener != null) {
            selectedListener.onSelected(parent.getItemId());
        }
    }

    private Drawable getLeftIcon(DrawerEntry parent) {
        Drawable drawable = ContextCompat.getDrawable(entry.getContext(), parent.getIcon());
        // wrap plus mutate gives this row its own drawable state, so tinting it does not recolor
        // other users of the same resource.
        drawable = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(entry.getContext(), R.color.drawer_text_color_selector));
        // SRC_IN paints the tint color inside the icon's own alpha shape.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    // Only the settings entries are expandable and show an arrow
    private Drawable getExpandIndicator() {
        Drawable drawable = null;
        if (parent.getItemId() == R.id.app_settings_item || parent.getItemId() == R.id.panel_settings_item) {
            // isExpanded chooses the up arrow for an open entry and the down arrow for a closed
            // one.
            drawable = ContextCompat.getDrawable(entry.getContext(), isExpanded() ? R.drawable.arrow_drop_down_up : R.drawable.arrow_drop_down);
            drawable = DrawableCompat.wrap(drawable);
            drawable.mutate();
            DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(entry.getContext(), R.color.drawer_text_color_selector));
        }
        return drawable;
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        // The expanded argument is not read; getExpandIndicator asks isExpanded for the current
        // state instead.
        entry.setCompoundDrawablesWithIntrinsicBounds(getLeftIcon(parent), null, getExpandIndicator(), null);
    }

}
