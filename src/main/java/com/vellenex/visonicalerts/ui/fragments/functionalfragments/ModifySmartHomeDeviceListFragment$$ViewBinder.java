/*
 * Looks up the fragment's six required views in the given source, casts the typed ones, and writes
 * them into the target's fields. The returned unbinder later nulls those same fields. bind has to
 * run before the fragment touches any of these views, and unbind may be called only once.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.vellenex.visonicalerts.R;

public class ModifySmartHomeDeviceListFragment$$ViewBinder<T extends ModifySmartHomeDeviceListFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is obtained through the overridable createUnbinder before any lookup, so a
    // subclass can supply its own unbinder type.
    InnerUnbinder<T> result = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.done_text, "field 'mActionButton'");
    target.mActionButton = finder.castView(view, R.id.done_text, "field 'mActionButton'");
    view = finder.findRequiredView(source, R.id.enroll_fragment_main_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.enroll_fragment_main_image_view, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.enroll_fragment_hint_text, "field 'mHintText'");
    target.mHintText = finder.castView(view, R.id.enroll_fragment_hint_text, "field 'mHintText'");
    view = finder.findRequiredView(source, R.id.enroll_fragment_stage_index_indicator_two, "field 'mStageTwoIndicator'");
    // The two stage indicators are declared as plain View fields, so they are stored without a
    // cast.
    target.mStageTwoIndicator = view;
    view = finder.findRequiredView(source, R.id.enroll_fragment_stage_index_indicator_three, "field 'mStageThreeIndicator'");
    target.mStageThreeIndicator = view;
    view = finder.findRequiredView(source, R.id.enroll_fragment_view_stub_for_stage_3, "field 'mViewStub'");
    target.mViewStub = finder.castView(view, R.id.enroll_fragment_view_stub_for_stage_3, "field 'mViewStub'");
    return result;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ModifySmartHomeDeviceListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is cleared after the first unbind, so a second call reaches this check and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the six fields assigned in bind; any field added to bind has to be cleared
     * here as well.
     */
    protected void unbind(T target) {
      target.mActionButton = null;
      target.mImageView = null;
      target.mHintText = null;
      target.mStageTwoIndicator = null;
      target.mStageThreeIndicator = null;
      target.mViewStub = null;
    }
  }
}
