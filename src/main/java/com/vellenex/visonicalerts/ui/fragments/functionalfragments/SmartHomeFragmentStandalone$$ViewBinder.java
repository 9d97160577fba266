/*
 * Binds the toolbar and enroll button of SmartHomeFragmentStandalone on top of whatever the parent
 * binder binds, and clears them again on unbind. bind lets the parent bind its fields first and
 * casts the parent's result to this class's InnerUnbinder, then looks up each view by id and
 * stores it in the target's field; InnerUnbinder.unbind runs the parent's unbind before nulling
 * both fields.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;

// Generated code from Butter Knife. Do not modify!
public class SmartHomeFragmentStandalone$$ViewBinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.SmartHomeFragmentStandalone> extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder<T> {
  @Override public butterknife.Unbinder bind(butterknife.internal.Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails, with the quoted field description in its message, when the layout
    // has no view with this id, so fragment_smart_home_standalone must contain both ids.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.enroll_mode_button, "field 'mEnrollModeButton'");
    target.mEnrollModeButton = finder.castView(view, R.id.enroll_mode_button, "field 'mEnrollModeButton'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.SmartHomeFragmentStandalone> extends com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      // Nulling the fields after the parent unbind stops the fragment holding views once they are
      // torn down.
      target.mToolbar = null;
      target.mEnrollModeButton = null;
    }
  }
}
