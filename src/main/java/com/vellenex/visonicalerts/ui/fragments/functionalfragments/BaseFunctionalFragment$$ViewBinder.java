/*
 * Binds the optional progress bar and empty-list view shared by functional fragments, and clears
 * both on unbind. bind gets its unbinder from createUnbinder, which subclass binders override to
 * clear their own fields. The unbinder keeps the target until its first unbind; a second unbind
 * throws.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class BaseFunctionalFragment$$ViewBinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);

    View view;
    // Optional lookups return null when the layout lacks the id, so these fields may stay null
    // after binding.
    view = finder.findOptionalView(source, R.id.circular_progress_bar, null);
    target.mProgressBar = finder.castView(view, R.id.circular_progress_bar, "field 'mProgressBar'");
    view = finder.findOptionalView(source, R.id.empty_list_view, null);
    // Kept as a plain View, so no cast is needed.
    target.mEmptyListView = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  /**
   * Public so binders of subclasses can extend it and chain their clearing through super.unbind.
   */
  public static class InnerUnbinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mProgressBar = null;
      target.mEmptyListView = null;
    }
  }
}
