/*
 * Binds the two view fields of SmartHomeFragmentHelper from a layout source through ButterKnife's
 * Finder, and returns an unbinder that later sets both fields back to null. The drawer lookup is
 * optional and the list lookup is required, so only the list must be present in the layout.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

@SuppressWarnings("unchecked")
public class SmartHomeFragmentHelper$$ViewBinder<T extends SmartHomeFragmentHelper> implements ViewBinder<T> {
  @Override  
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // With the optional lookup, a layout that has no drawer view leaves drawerLayout null instead
    // of failing the bind.
    view = finder.findOptionalView(source, R.id.drawer, null);
    target.drawerLayout = finder.castView(view, R.id.drawer, "field 'drawerLayout'");
    // The required lookup makes Finder throw when the list view is absent, and the description
    // string names the field in that error.
    view = finder.findRequiredView(source, R.id.list, "field 'mDevicesRecyclerView'");
    target.mDevicesRecyclerView = finder.castView(view, R.id.list, "field 'mDevicesRecyclerView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SmartHomeFragmentHelper> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing the target turns any second unbind() into the IllegalStateException above.
      target = null;
    }

    protected void unbind(T target) {
      target.drawerLayout = null;
      target.mDevicesRecyclerView = null;
    }
  }
}
