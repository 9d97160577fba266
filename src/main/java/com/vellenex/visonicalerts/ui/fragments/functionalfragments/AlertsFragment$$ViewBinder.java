/*
 * Binds the alerts fragment's list and toolbar on top of the base functional-fragment bindings,
 * and clears them again on unbind. bind calls super first, and super gets its unbinder through the
 * createUnbinder override here. So the returned unbinder is this subclass, and its unbind clears
 * both the base fields and the two alert fields.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;

public class AlertsFragment$$ViewBinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.AlertsFragment> extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast holds because super.bind builds its unbinder by calling the overridden
    // createUnbinder below.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // Required lookups throw if the layout lacks the id, unlike the optional progress and empty
    // views bound by the base.
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.AlertsFragment> extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      // Base fields are cleared first, then this level's own views.
      super.unbind(target);

      target.mRecyclerView = null;
      target.mToolbar = null;
    }
  }
}
