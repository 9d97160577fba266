/*
 * Plugs ComplexSpinnerAdapter into SpinnerWithHint and maps each item's two text accessors onto
 * the title and subtitle hooks. Both accessors resolve their text against this view's Resources.
 */
package com.vellenex.visonicalerts.ui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.vellenex.visonicalerts.ui.adapters.ComplexSpinnerAdapter;

import java.util.List;

/**
 * SpinnerWithHint whose items give a title and a subtitle, both in the list and in the field.
 */
public class ComplexSpinnerWithHint<T extends ComplexSpinnerAdapter.ComplexDropdownCompatible> extends SpinnerWithHint<T> {

    public ComplexSpinnerWithHint(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    protected ArrayAdapter<T> createAdapter(List<T> items) {
        // A new adapter is made for each item list handed in by the base class.
        return new ComplexSpinnerAdapter<>(getContext(), items);
    }

    @Override
    protected String getItemTitle(T item) {
        return item.getStringRepresentation(getResources());
    }

    @Nullable
    @Override
    protected String getItemSubtitle(T item) {
        // This may return null; the item decides whether it has a second line.
        return item.getSecondaryStringRepresentation(getResources());
    }
}
