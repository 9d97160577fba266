/*
 * Binds the views of MainFragment's layout into the fragment's view fields and returns an object
 * that clears them again. bind looks up each required view in the source by resource id, casts it
 * to the field's type and assigns it. InnerUnbinder keeps the target and, on unbind, sets the same
 * eleven fields back to null so the fragment no longer holds views from a layout that is gone.
 * bind must run before any of these fields is read, and each bind may be undone only once.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

/**
 * T only has to be a MainFragment, so the same binder also serves subclasses of it.
 */
public class MainFragment$$ViewBinder<T extends MainFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created first so that it holds the very target whose fields are filled
        // below; subclasses can supply their own through createUnbinder.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails when source has no view with this id, and castView fails when the
        // view has another type; the text names the field so such a failure points at it.
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = (View) finder.findRequiredView(source, R.id.connection_status_icon, "field 'mConnectionStatusImageView'");
        target.mConnectionStatusImageView = (ImageView) finder.castView(view, R.id.connection_status_icon, "field 'mConnectionStatusImageView'");
        view = (View) finder.findRequiredView(source, R.id.toolbar_title_text_flipper, "field 'mToolbarTitleTextFlipper'");
        target.mToolbarTitleTextFlipper = (ViewFlipper) finder.castView(view, R.id.toolbar_title_text_flipper, "field 'mToolbarTitleTextFlipper'");
        view = (View) finder.findRequiredView(source, R.id.toolbar_title_text_1, "field 'mToolbarTitleText1'");
        target.mToolbarTitleText1 = (TextView) finder.castView(view, R.id.toolbar_title_text_1, "field 'mToolbarTitleText1'");
        view = (View) finder.findRequiredView(source, R.id.toolbar_title_text_2, "field 'mToolbarTitleText2'");
        target.mToolbarTitleText2 = (TextView) finder.castView(view, R.id.toolbar_title_text_2, "field 'mToolbarTitleText2'");
        view = (View) finder.findRequiredView(source, R.id.connection_status_text, "field 'mConnectionStatusTextView'");
        target.mConnectionStatusTextView = (TextView) finder.castView(view, R.id.connection_status_text, "field 'mConnectionStatusTextView'");
        view = (View) finder.findRequiredView(source, R.id.bottom_panel, "field 'bottomPanel'");
        target.bottomPanel = (LinearLayout) finder.castView(view, R.id.bottom_panel, "field 'bottomPanel'");
        view = (View) finder.findRequiredView(source, R.id.drawer, "field 'mDrawerLayout'");
        target.mDrawerLayout = (DrawerLayout) finder.castView(view, R.id.drawer, "field 'mDrawerLayout'");
        view = (View) finder.findRequiredView(source, R.id.drawer_menu, "field 'mDrawerNavigationView'");
        target.mDrawerNavigationView = (RecyclerView) finder.castView(view, R.id.drawer_menu, "field 'mDrawerNavigationView'");
        view = (View) finder.findRequiredView(source, R.id.logoutButton, "field 'mLogoutButton'");
        target.mLogoutButton = (AppCompatTextView) finder.castView(view, R.id.logoutButton, "field 'mLogoutButton'");
        view = (View) finder.findRequiredView(source, R.id.header_view, "field 'headerView'");
        target.headerView = (ViewGroup) finder.castView(view, R.id.header_view, "field 'headerView'");
        return unbinder;
    }

    /**
     * Protected hook: a subclass binder can return an InnerUnbinder subtype that also clears its
     * own extra fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the bound fragment until unbind; a null target means the bindings were already
     * cleared.
     */
    protected static class InnerUnbinder<T extends MainFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second call finds target null and throws, so each bind pairs with exactly one
            // unbind.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropping the reference afterwards keeps the unbinder from holding on to the
            // fragment.
            target = null;
        }

        /**
         * Clears exactly the fields bind assigned, so a field added to bind needs a matching line
         * here.
         */
        protected void unbind(T target) {
            target.mToolbar = null;
            target.mConnectionStatusImageView = null;
            target.mToolbarTitleTextFlipper = null;
            target.mToolbarTitleText1 = null;
            target.mToolbarTitleText2 = null;
            target.mConnectionStatusTextView = null;
            target.bottomPanel = null;
            target.mDrawerLayout = null;
            target.mDrawerNavigationView = null;
            target.mLogoutButton = null;
            target.headerView = null;
        }
    }
}
