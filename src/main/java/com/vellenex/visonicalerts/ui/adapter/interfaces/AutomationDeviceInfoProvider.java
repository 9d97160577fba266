/*
 * Describes a home automation device for adapters: its id, raw name, location and type strings,
 * manufacturer, global type, and display name and type built from resources.
 */
package com.vellenex.visonicalerts.ui.adapter.interfaces;

import android.content.res.Resources;

import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;

public interface AutomationDeviceInfoProvider extends Identifyiable {

    String getName();

    String getLocation();

    String getDisplayName(Resources resources);

    String getDisplayType(Resources resources);

    HomeAutomationDevice.Type getGlobalType();

    String getManufacturerName();

    String getType();
}
