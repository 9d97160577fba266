/*
 * Binds a child drawer entry: its title, a tinted leading icon and its selected state. Clicks on
 * the text report the child's item id to the listener.
 */
package com.vellenex.visonicalerts.ui.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.adapter.DrawerAdapter;
import com.vellenex.visonicalerts.ui.models.DrawerSubEntry;

public class DrawerSubEntryViewHolder extends ChildViewHolder {

    private final TextView entry;

    public DrawerSubEntryViewHolder(@NonNull View itemView) {
        super(itemView);
        entry = (TextView) itemView.findViewById(R.id.entry);
    }

    public void bind(DrawerSubEntry child, final DrawerAdapter.OnNavigationItemSelectedListener selectedListener, boolean checked) {
        // With a null listener no click handler is set here, so a recycled view keeps any handler
        // an earlier bind installed.
        if (selectedListener != null) {
            entry.setOnClickListener(v -> selectedListener.onSelected(child.getItemId()));
        }
        entry.setText(child.getTitle());
        Drawable drawable = ContextCompat.getDrawable(entry.getContext(), child.getIcon());
        // wrap and mutate keep the tint on this row's drawable only, not on the shared resource.
        drawable = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(entry.getContext(), R.color.drawer_text_color_selector));
        entry.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Selected state drives the state-based tint list on the icon.
        entry.setSelected(checked);
    }

}
