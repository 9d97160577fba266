/*
 * Binds the PGM enrollment screen's views onto the fragment's fields and clears them again. bind
 * first lets the parent binder attach the shared views and build the unbinder, then looks up each
 * required view by resource id. The unbinder returned there is the InnerUnbinder from
 * createUnbinder. Its unbind first runs the parent's unbind, then nulls the seven fields set here,
 * so one unbind call releases both levels.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.views.ComplexSpinnerWithHint;
import com.vellenex.visonicalerts.ui.views.SpinnerWithHint;

public class EnrollEditPgmFragment$$ViewBinder<T extends EnrollEditPgmFragment> extends BaseEnrollDeviceFragment$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast holds because createUnbinder below is overridden to return InnerUnbinder, and the
    // parent's bind is expected to obtain its unbinder through that hook.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // Each findRequiredView fails if the id is absent, and the text argument names the field in
    // that failure message.
    view = finder.findRequiredView(source, R.id.enroll_pgm_select_icon_layout, "field 'mSelectIconRecyclerView'");
    target.mSelectIconRecyclerView = finder.castView(view, R.id.enroll_pgm_select_icon_layout, "field 'mSelectIconRecyclerView'");
    view = finder.findRequiredView(source, R.id.location_value_text, "field 'mDeviceLocationText'");
    target.mDeviceLocationText = finder.castView(view, R.id.location_value_text, "field 'mDeviceLocationText'");
    view = finder.findRequiredView(source, R.id.location_parent_container, "field 'mLocationParentContainer'");
    // No castView is needed here because the field is declared as a plain View, unlike the typed
    // fields such as the RecyclerView and spinners.
    target.mLocationParentContainer = view;
    view = finder.findRequiredView(source, R.id.comment_value_text, "field 'mDeviceCommentText'");
    target.mDeviceCommentText = finder.castView(view, R.id.comment_value_text, "field 'mDeviceCommentText'");
    view = finder.findRequiredView(source, R.id.done_text, "field 'mDoneButton'");
    target.mDoneButton = view;
    view = finder.findRequiredView(source, R.id.enroll_automation_device_parent_device_spinner, "field 'mParentSpinner'");
    target.mParentSpinner = finder.castView(view, R.id.enroll_automation_device_parent_device_spinner, "field 'mParentSpinner'");
    view = finder.findRequiredView(source, R.id.enroll_automation_device_parent_device_port_spinner, "field 'mPortSpinner'");
    target.mPortSpinner = finder.castView(view, R.id.enroll_automation_device_parent_device_port_spinner, "field 'mPortSpinner'");

    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends EnrollEditPgmFragment> extends BaseEnrollDeviceFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      // The parent's fields are cleared before this level's fields; together they undo everything
      // bind assigned.
      super.unbind(target);

      target.mSelectIconRecyclerView = null;
      target.mDeviceLocationText = null;
      target.mLocationParentContainer = null;
      target.mDeviceCommentText = null;
      target.mDoneButton = null;
      target.mParentSpinner = null;
      target.mPortSpinner = null;
    }
  }
}
