/*
 * Extends the simple spinner adapter for items that render as two strings. Each item's title comes
 * from its primary representation, and each dropdown row also shows a subtitle from its secondary
 * one. Both strings are built from the context's resources.
 */
package com.vellenex.visonicalerts.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.vellenex.visonicalerts.R;

import java.util.List;

public class ComplexSpinnerAdapter<T extends ComplexSpinnerAdapter.ComplexDropdownCompatible> extends SimpleSpinnerAdapter<T> {


    public ComplexSpinnerAdapter(Context context, List<T> objects) {
        super(context, objects);
    }

    @Override
    protected void initChildView(int position, T t, View view) {
        // The base class fills the row first. The layout must contain spinner_dropdown_subtitle,
        // or findViewById returns null and setText throws.
        super.initChildView(position, t, view);
        ((TextView) view.findViewById(R.id.spinner_dropdown_subtitle)).setText(getItemSubtitle(t));
    }

    @Override
    protected String getItemTitle(T item) {
        return item.getStringRepresentation(getContext().getResources());
    }

    protected String getItemSubtitle(T item) {
        return item.getSecondaryStringRepresentation(getContext().getResources());
    }

    /**
     * Items give both strings through Resources, so the adapter holds no text of its own.
     */
    public interface ComplexDropdownCompatible {

        String getStringRepresentation(Resources resources);

        String getSecondaryStringRepresentation(Resources resources);

    }
}
