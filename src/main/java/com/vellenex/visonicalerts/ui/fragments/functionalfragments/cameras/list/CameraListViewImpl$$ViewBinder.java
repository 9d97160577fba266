/*
 * Binds the three view fields of CameraListViewImpl by resource id through ButterKnife's Finder.
 * findRequiredView fails if a view is missing from the layout. The returned unbinder sets those
 * same fields back to null.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class CameraListViewImpl$$ViewBinder<T extends CameraListViewImpl> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mCameraGrid'");
    target.mCameraGrid = (RecyclerView) finder.castView(view, R.id.list, "field 'mCameraGrid'");
    view = (View) finder.findRequiredView(source, R.id.circular_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.circular_progress_bar, "field 'mProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.empty_list_view, "field 'mEmptyListView'");
    // The empty view is kept as a plain View, so it needs no cast.
    target.mEmptyListView = view;
    return unbinder;
  }

  /**
   * Protected, so a subclass can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CameraListViewImpl> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding is allowed once; because target is cleared afterwards, a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mCameraGrid = null;
      target.mProgressBar = null;
      target.mEmptyListView = null;
    }
  }
}
