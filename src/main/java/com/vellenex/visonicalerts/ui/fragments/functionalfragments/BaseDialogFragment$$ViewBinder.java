/*
 * Binds the dialog base's toolbar and main image and clears them again on unbind. bind obtains its
 * unbinder through the overridable createUnbinder before any lookup, so subclass binders can add
 * fields. The unbinder holds the target until its first unbind, and a second unbind throws.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class BaseDialogFragment$$ViewBinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created through the overridable factory so a subclass binder gets its own unbinder type back
    // from this method.
    InnerUnbinder unbinder = createUnbinder(target);

    View view;
    // Both lookups are required and throw when the inflated layout lacks the id.
    view = finder.findRequiredView(source, R.id.enroll_fragment_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.enroll_fragment_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.enroll_fragment_main_image_view, "field 'mainImage'");
    target.mainImage = finder.castView(view, R.id.enroll_fragment_main_image_view, "field 'mainImage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseDialogFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind fails here because the target was nulled after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Subclasses override this hook and call super to clear their extra fields as well.
     */
    protected void unbind(T target) {
      target.toolbar = null;
      target.mainImage = null;
    }
  }
}
