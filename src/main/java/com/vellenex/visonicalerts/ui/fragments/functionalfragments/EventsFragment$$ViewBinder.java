/*
 * Puts the five views of an EventsFragment layout into the fragment's fields and returns an
 * unbinder that clears those same fields. bind looks up each id in the source through the Finder,
 * which fails with the quoted field name if a required view is absent, and then casts the view to
 * the field's type. The returned InnerUnbinder holds the target until unbind is called once.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class EventsFragment$$ViewBinder<T extends EventsFragment> implements ViewBinder<T> {
  /**
   * Each lookup is followed by its cast into the same field, so a wrong view type fails at the
   * field it belongs to.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.drawer, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.filters, "field 'mFiltersMenu'");
    target.mFiltersMenu = finder.castView(view, R.id.filters, "field 'mFiltersMenu'");
    view = finder.findRequiredView(source, R.id.circular_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.circular_progress_bar, "field 'mProgressBar'");
    return unbinder;
  }

  /**
   * A subclass may override this to supply its own InnerUnbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends EventsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * target is nulled after the first call, so a second unbind throws instead of clearing an
     * already released fragment again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mDrawerLayout = null;
      target.mToolbar = null;
      target.mRecyclerView = null;
      target.mFiltersMenu = null;
      target.mProgressBar = null;
    }
  }
}
