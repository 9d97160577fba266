/*
 * Binds the notification settings wrapper's label and settings container on top of the views bound
 * by the base binder, and clears them again on unbind. Each view is required: findRequiredView
 * fails with the quoted field name in its message if the layout lacks the id.
 */
package com.vellenex.visonicalerts.ui.fragments.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder;

public class NotificationSettingsWrapperFragment$$ViewBinder<T extends NotificationSettingsWrapperFragment> extends BaseFunctionalFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The superclass binds the inherited views first and supplies the unbinder returned at the
    // end.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.push_events_are_not_supported_label, "field 'mPushEventsAreNotSupportedLable'");
    target.mPushEventsAreNotSupportedLable = finder.castView(view, R.id.push_events_are_not_supported_label, "field 'mPushEventsAreNotSupportedLable'");
    view = finder.findRequiredView(source, R.id.settings_container, "field 'mPreferenceView'");
    // The container is kept as a plain View, so no castView call is needed.
    target.mPreferenceView = view;
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends NotificationSettingsWrapperFragment> extends BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void unbind(T target) {
      // The base fragment's fields are cleared before this class's two fields.
      super.unbind(target);

      target.mPushEventsAreNotSupportedLable = null;
      target.mPreferenceView = null;
    }
  }
}
