/*
 * Builds identical two-line rows in code for both the closed field and the open list. getView
 * reuses or creates a row, lets initChildView fill it, then shows the subtitle only if it ended up
 * with text. Subclasses change the title through getItemTitle, or override initChildView to also
 * write the subtitle by its id.
 */
package com.vellenex.visonicalerts.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;

import java.util.Arrays;
import java.util.List;

/**
 * Dropdown adapter whose rows show the item's title, and a subtitle line when a subclass fills
 * one. Rows are built in code and hold spinner_dropdown_title and spinner_dropdown_subtitle.
 */
public class SimpleSpinnerAdapter<T> extends ArrayAdapter<T> {

    public SimpleSpinnerAdapter(Context context, List<T> objects) {
        // Resource 0 is passed because both view methods are overridden and build their own rows,
        // so ArrayAdapter never inflates a layout.
        super(context, 0, objects);
    }

    public SimpleSpinnerAdapter(Context context, T[] objects) {
        // Arrays.asList returns a fixed-size list backed by the array, so add or remove on this
        // adapter throws UnsupportedOperationException.
        this(context, Arrays.asList(objects));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView is reused as it is, so it must be a row from createRow that holds both
        // ids.
        View view = convertView != null ? convertView : createRow();
        initChildView(position, getItem(position), view);
        TextView subtitle = (TextView) view.findViewById(R.id.spinner_dropdown_subtitle);
        // This check runs after initChildView, so a subtitle written by a subclass shows. The base
        // class never writes one, so plain items get a single line.
        subtitle.setVisibility(TextUtils.isEmpty(subtitle.getText()) ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list uses the same row as the closed field.
        return getView(position, convertView, parent);
    }

    protected void initChildView(int position, T t, View view) {
        ((TextView) view.findViewById(R.id.spinner_dropdown_title)).setText(getItemTitle(t));
    }

    protected String getItemTitle(T item) {
        // A null item gives the text "null".
        return String.valueOf(item);
    }

    private View createRow() {
        Context context = getContext();
        // This is 12dp in pixels. At density 2.0 it is 24px, and each side gets 24 + 8 = 32px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // The sides get one third more padding than the top and bottom.
        row.setPadding(padding + padding / 3, padding, padding + padding / 3, padding);

        TextView title = new TextView(context);
        title.setId(R.id.spinner_dropdown_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(title);

        TextView subtitle = new TextView(context);
        subtitle.setId(R.id.spinner_dropdown_subtitle);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitle.setAlpha(0.7f);
        row.addView(subtitle);
        return row;
    }
}
