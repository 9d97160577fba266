/*
 * Binds the fragment's date/time list and done button by resource id, on top of the lookups its
 * parent binder performs. It also clears those two fields again when the fragment is unbound.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder;

public class PanelDateTimeFragment$$ViewBinder<T extends com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment> extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast relies on the parent's bind returning the object built by the createUnbinder
    // override below. The parent's fields are therefore bound first.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // A missing id makes the lookup fail, and the error names the quoted field description.
    view = finder.findRequiredView(source, R.id.default_recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.default_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.done_text, "field 'doneButton'");
    target.doneButton = (TextView) finder.castView(view, R.id.done_text, "field 'doneButton'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.vellenex.visonicalerts.ui.fragments.settings.PanelDateTimeFragment> extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The parent's fields are cleared first, then this fragment's two views, so neither still
      // points at a destroyed layout.
      super.unbind(target);
      target.recyclerView = null;
      target.doneButton = null;
    }
  }
}
