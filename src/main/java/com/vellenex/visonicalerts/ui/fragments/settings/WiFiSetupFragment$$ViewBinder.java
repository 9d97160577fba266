/*
 * Binds the WiFi setup fragment's list and done-button fields to views in the inflated layout and
 * clears them again on unbind. bind lets the parent binder handle its own fields first and then
 * looks up both views by id. The unbinder runs the parent's clearing before nulling these two
 * fields.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder;

public class WiFiSetupFragment$$ViewBinder<T extends WiFiSetupFragment> extends BaseFunctionalFragment$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field name when the id is missing from the layout, so
    // a layout lacking either view cannot bind silently.
    view = finder.findRequiredView(source, R.id.default_recycler_view, "field 'wifiSettingsList'");
    target.wifiSettingsList = finder.castView(view, R.id.default_recycler_view, "field 'wifiSettingsList'");
    view = finder.findRequiredView(source, R.id.done_text, "field 'doneButton'");
    target.doneButton = finder.castView(view, R.id.done_text, "field 'doneButton'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends WiFiSetupFragment> extends BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      // Nulling after the parent's unbind drops the fragment's references to the views once it is
      // unbound.
      target.wifiSettingsList = null;
      target.doneButton = null;
    }
  }
}
