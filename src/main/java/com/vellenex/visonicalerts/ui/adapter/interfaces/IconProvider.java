/*
 * Maps a device description to the drawable resource id of its icon.
 */
package com.vellenex.visonicalerts.ui.adapter.interfaces;

import android.support.annotation.DrawableRes;

public interface IconProvider {

    @DrawableRes
    int getIconResId(AutomationDeviceInfoProvider automationDeviceInfoProvider);

}
