/*
 * Copies three views from a layout into the dialog fragment's button, slider and ripple fields,
 * looking each one up by id and casting it to the field's type. It returns an unbinder that later
 * sets those same fields back to null and can run only once.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.views.RippleView;
import com.vellenex.visonicalerts.ui.views.SlideToEnableView;

// Generated code from Butter Knife. Do not modify!
public class EnableSirenDialogFragment$$ViewBinder<T extends EnableSirenDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with a message naming the field if the id is not found, so a layout
    // without any one of these views breaks binding at once.
    view = finder.findRequiredView(source, R.id.disable_siren_button, "field 'disableSirenButton'");
    target.disableSirenButton = finder.<Button>castView(view, R.id.disable_siren_button, "field 'disableSirenButton'");
    view = finder.findRequiredView(source, R.id.enable_sirens_slider, "field 'slideToEnableView'");
    target.slideToEnableView = finder.<SlideToEnableView>castView(view, R.id.enable_sirens_slider, "field 'slideToEnableView'");
    view = finder.findRequiredView(source, R.id.siren_enabled_ripple_view, "field 'rippleView'");
    target.rippleView = finder.<RippleView>castView(view, R.id.siren_enabled_ripple_view, "field 'rippleView'");
    return unbinder;
  }

  /**
   * Protected hook that returns the unbinder handed back by bind; a subclass can override it to
   * supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends EnableSirenDialogFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws, because the first call sets target to null below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears only the three fields set in bind, in the same order.
     */
    protected void unbind(T target) {
      target.disableSirenButton = null;
      target.slideToEnableView = null;
      target.rippleView = null;
    }
  }
}
