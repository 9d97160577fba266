/*
 * Binds the toolbar and the recycler view of the user aliases screen on top of the views bound by
 * the base binder, and nulls both on unbind. Each view is required: findRequiredView fails, naming
 * the field, if the layout lacks the id, and castView checks the found view against the field's
 * type.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder;

public class UserAliasesSettingsFragment$$ViewBinder<T extends UserAliasesSettingsFragment> extends BaseFunctionalFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The superclass binds the inherited views first and supplies the unbinder returned at the
    // end.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.default_recycler_view, "field 'usersListView'");
    target.usersListView = finder.castView(view, R.id.default_recycler_view, "field 'usersListView'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends UserAliasesSettingsFragment> extends BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The base fragment's fields are cleared before this class's own two fields.
      super.unbind(target);

      target.mToolbar = null;
      target.usersListView = null;
    }
  }
}
