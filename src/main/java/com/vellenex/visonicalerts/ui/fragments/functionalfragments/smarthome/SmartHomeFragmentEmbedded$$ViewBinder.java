/*
 * Binds the two section-mode buttons of SmartHomeFragmentEmbedded on top of the views the base
 * functional-fragment binder already handles, and clears both references again when the binding is
 * undone.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.smarthome;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.BaseFunctionalFragment$$ViewBinder;

public class SmartHomeFragmentEmbedded$$ViewBinder<T extends SmartHomeFragmentEmbedded> extends BaseFunctionalFragment$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Inherited views are bound first; the unbinder that comes back is cast to this class's
    // InnerUnbinder, the type createUnbinder below produces.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    // ButterKnife's findRequiredView fails when the id is absent from the layout, and the quoted
    // text names the field in that error.
    view = finder.findRequiredView(source, R.id.location_mode_button, "field 'mLocationModeButton'");
    target.mLocationModeButton = view;
    view = finder.findRequiredView(source, R.id.device_type_mode_button, "field 'mDeviceTypeModeButton'");
    target.mDeviceTypeModeButton = view;
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SmartHomeFragmentEmbedded> extends BaseFunctionalFragment$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * The base references are released first, then the two buttons, so the fragment keeps no view
     * references after unbinding.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.mLocationModeButton = null;
      target.mDeviceTypeModeButton = null;
    }
  }
}
