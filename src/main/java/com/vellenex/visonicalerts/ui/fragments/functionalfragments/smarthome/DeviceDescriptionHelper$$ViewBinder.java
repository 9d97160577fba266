/*
 * Binds the six annotated view fields of a DeviceDescriptionHelper by looking each one up by
 * resource id in the given source. It returns an unbinder that clears the same fields. The
 * bindings can be cleared only once: a second unbind call fails.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class DeviceDescriptionHelper$$ViewBinder<T extends DeviceDescriptionHelper> implements ViewBinder<T> {

  @Override 
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first and holds the target, so it can later null the same fields
    // that are assigned below.
    Unbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from the source; the quoted text names the
    // field in that error.
    view = (View) finder.findRequiredView(source, R.id.id_value_text, "field 'mDeviceIdText'");
    target.mDeviceIdText = finder.<TextView>castView(view, R.id.id_value_text, "field 'mDeviceIdText'");
    view = (View) finder.findRequiredView(source, R.id.class_value_text, "field 'mDeviceClassText'");
    target.mDeviceClassText = finder.<TextView>castView(view, R.id.class_value_text, "field 'mDeviceClassText'");
    view = (View) finder.findRequiredView(source, R.id.description_value_text, "field 'mDeviceDescriptionText'");
    target.mDeviceDescriptionText = finder.<TextView>castView(view, R.id.description_value_text, "field 'mDeviceDescriptionText'");
    view = (View) finder.findRequiredView(source, R.id.location_value_text, "field 'mDeviceLocationText'");
    target.mDeviceLocationText = finder.<TextView>castView(view, R.id.location_value_text, "field 'mDeviceLocationText'");
    // The container field is declared as a plain View, so it is assigned without a castView step.
    view = (View) finder.findRequiredView(source, R.id.location_parent_container, "field 'mLocationParentContainer'");
    target.mLocationParentContainer = view;
    view = (View) finder.findRequiredView(source, R.id.comment_value_text, "field 'mDeviceCommentText'");
    target.mDeviceCommentText = finder.<EditText>castView(view, R.id.comment_value_text, "field 'mDeviceCommentText'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends DeviceDescriptionHelper> implements Unbinder {
    /**
     * Set to null once bindings are cleared; this null is the marker that unbind checks.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of silently clearing fields that may since have been rebound.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Cleared only after the fields are nulled, so a failure inside unbind(target) leaves the
      // unbinder able to be called again.
      target = null;
    }

    protected void unbind(T target) {
      target.mDeviceIdText = null;
      target.mDeviceClassText = null;
      target.mDeviceDescriptionText = null;
      target.mDeviceLocationText = null;
      target.mLocationParentContainer = null;
      target.mDeviceCommentText = null;
    }
  }
}
