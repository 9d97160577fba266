/*
 * Binds the login fragment's views and two click handlers by resource id, then undoes that
 * binding. bind looks up each required view, assigns it to the matching field on the target, and
 * hooks debounced click listeners to the terms-of-use text and the add-panel button. The returned
 * InnerUnbinder keeps those two views so unbind can later null the fields and drop the listeners,
 * and it can be used only once.
 */
package com.vellenex.visonicalerts.ui.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Made before any lookup so the two clickable views can be stored on it as they are bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.hostAddressTextView, "field 'hostAddressTextView'");
    target.hostAddressTextView = finder.castView(view, R.id.hostAddressTextView, "field 'hostAddressTextView'");
    view = finder.findRequiredView(source, R.id.termsOfUseCheckBox, "field 'termsOfUseCheckBox'");
    target.termsOfUseCheckBox = finder.castView(view, R.id.termsOfUseCheckBox, "field 'termsOfUseCheckBox'");
    // The same view serves as a field and a click target, so the description names both for the
    // lookup's error message.
    view = finder.findRequiredView(source, R.id.termsOfUseTextView, "field 'termsOfUseTextView' and method 'showUserAgreement'");
    target.termsOfUseTextView = finder.castView(view, R.id.termsOfUseTextView, "field 'termsOfUseTextView'");
    // Kept so unbind can clear this listener after target.termsOfUseTextView has been nulled.
    unbinder.termsOfUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showUserAgreement();
      }
    });
    view = finder.findRequiredView(source, R.id.panelsCardContainer, "field 'panelsCardContainer'");
    target.panelsCardContainer = finder.castView(view, R.id.panelsCardContainer, "field 'panelsCardContainer'");
    // The add-panel button is bound only for its click, with no field on the target, so the
    // unbinder's reference is the only handle kept to it.
    view = finder.findRequiredView(source, R.id.fab_add_panel, "method 'onAddPanel'");
    unbinder.fabAddPanelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPanel(p0);
      }
    });
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LoginFragment> implements Unbinder {
    private T target;

    View termsOfUseView;

    View fabAddPanelView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws instead of running again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every bound field and removes both click listeners, so the views no longer call back
     * into the fragment.
     */
    protected void unbind(T target) {
      target.titleTextView = null;
      target.hostAddressTextView = null;
      target.termsOfUseCheckBox = null;
      termsOfUseView.setOnClickListener(null);
      target.termsOfUseTextView = null;
      target.panelsCardContainer = null;
      fabAddPanelView.setOnClickListener(null);
    }
  }
}
