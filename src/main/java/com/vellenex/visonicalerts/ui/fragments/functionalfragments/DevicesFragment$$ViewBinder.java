/*
 * Binds the DevicesFragment drawer, toolbar, device list and filter list to their view ids, on top
 * of the base fragment's bindings, and clears them again on unbind. bind runs the parent binding
 * first, then looks up each required view by id and casts it to the field's type. The quoted field
 * name is passed along with each lookup and cast to identify which field it is for.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;

public class DevicesFragment$$ViewBinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.DevicesFragment>
    extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder<T>
{
  @Override
  public Unbinder bind(final Finder finder, final T target, final Object source)
  {
    final InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;

    view = (View) finder.findRequiredView(source, R.id.drawer, "field 'mDrawerLayout'");

    target.mDrawerLayout = (DrawerLayout) finder.castView(view, R.id.drawer, "field 'mDrawerLayout'");

    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");

    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");

    view = (View) finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");

    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'mRecyclerView'");

    view = (View) finder.findRequiredView(source, R.id.filters, "field 'mFiltersMenu'");

    target.mFiltersMenu = (RecyclerView) finder.castView(view, R.id.filters, "field 'mFiltersMenu'");

    return unbinder;
  }

  /**
   * Overridden so that the unbinder returned by super.bind is this class's InnerUnbinder. The cast
   * at the start of bind relies on this.
   */
  @Override
  protected InnerUnbinder<T> createUnbinder(final T target)
  {
    return new InnerUnbinder<>(target);
  }

  static protected class InnerUnbinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.DevicesFragment>
      extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T>
  {
    protected InnerUnbinder(final T target)
    {
      super(target);
    }

    /**
     * The parent's fields are cleared first, then the four views bound here, so the fragment keeps
     * no references to these views after unbinding.
     */
    @Override
    protected void unbind(final T target)
    {
      super.unbind(target);

      target.mDrawerLayout = null;
      target.mToolbar = null;
      target.mRecyclerView = null;
      target.mFiltersMenu = null;
    }
  }
}
