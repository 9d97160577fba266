/*
 * Binds the enroll base's toolbar and main image, then nulls them on unbind. Because bind gets its
 * unbinder from the overridable createUnbinder, a subclass binder can attach its own unbinder
 * before the lookups run. The unbinder keeps the target only until its first unbind, and calling
 * it again throws.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class BaseEnrollDeviceFragment$$ViewBinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseEnrollDeviceFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder comes from the factory method so subclass binders return their own unbinder
    // type.
    InnerUnbinder unbinder = createUnbinder(target);

    View view;
    // Required lookups: a layout without these ids throws instead of leaving the fields null.
    view = finder.findRequiredView(source, R.id.enroll_fragment_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.enroll_fragment_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.enroll_fragment_main_image_view, "field 'mainImage'");
    target.mainImage = finder.castView(view, R.id.enroll_fragment_main_image_view, "field 'mainImage'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseEnrollDeviceFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so a repeated unbind fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Subclass unbinders override this and call super so the base views are cleared too.
     */
    protected void unbind(T target) {
      target.toolbar = null;
      target.mainImage = null;
    }
  }
}
