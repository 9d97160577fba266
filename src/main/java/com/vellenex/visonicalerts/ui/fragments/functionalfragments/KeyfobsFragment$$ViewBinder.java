/*
 * Binds the fragment's list and toolbar views by resource id after the base binder has done its
 * own binding. The matching unbinder first runs the base unbinding and then clears both fields, so
 * the fragment holds no references to views that have been torn down.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;

/**
 * Keyfobs fragment view binder
 */

public class KeyfobsFragment$$ViewBinder<T extends KeyfobsFragment> extends BaseFunctionalFragment$$ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The cast holds because createUnbinder below returns an InnerUnbinder, which the base
        // bind is expected to use for the returned Unbinder.
        InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

        View view;
        // findRequiredView fails with an error naming the field when the layout has no view with
        // this id. That way a missing list or toolbar shows up at bind time, not later as a null.
        view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");

        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");

        return unbinder;
    }

    @Override
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends KeyfobsFragment> extends BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {

        protected InnerUnbinder(T target) {
            super(target);
        }

        @Override
        protected void unbind(T target) {
            // The base fields are cleared before this class's own fields, which mirrors the order
            // used in bind.
            super.unbind(target);
            target.mRecyclerView = null;
            target.mToolbar = null;
        }
    }
}
