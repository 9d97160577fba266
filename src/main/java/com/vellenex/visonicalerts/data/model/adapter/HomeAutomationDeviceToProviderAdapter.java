package com.vellenex.visonicalerts.data.model.adapter;

import android.content.res.Resources;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;
import com.vellenex.visonicalerts.utils.Utils;

/**
 * Shows a REST 4.0 home automation device (PGM or Z-Wave) in the device lists.
 */
public class HomeAutomationDeviceToProviderAdapter implements AutomationDeviceInfoProvider {

    private final HomeAutomationDevice mDevice;

    public HomeAutomationDeviceToProviderAdapter(HomeAutomationDevice device) {
        mDevice = device;
    }

    @Override
    public int getId() {
        return mDevice.id;
    }

    @Override
    public String getName() {
        return mDevice.name;
    }

    /**
     * The location id as text; null when none is set.
     */
    @Override
    public String getLocation() {
        return mDevice.location == null ? null : String.valueOf(mDevice.location);
    }

    @Override
    public String getDisplayName(Resources resources) {
        return Utils.isBlank(mDevice.name) ? getDisplayType(resources) : mDevice.name;
    }

    /**
     * "PGM" for outputs, else the subtype or "unknown".
     */
    @Override
    public String getDisplayType(Resources resources) {
        if (mDevice.type == HomeAutomationDevice.Type.PGM) {
            return resources.getString(R.string.pgm);
        }
        return Utils.isBlank(mDevice.subtype) ? resources.getString(R.string.unknown) : mDevice.subtype;
    }

    @Override
    public HomeAutomationDevice.Type getGlobalType() {
        return mDevice.type;
    }

    @Override
    public String getManufacturerName() {
        return mDevice.manufacturer;
    }

    /**
     * "" when the subtype is unknown, which gets the unknown icon.
     */
    @Override
    public String getType() {
        return mDevice.subtype == null ? "" : mDevice.subtype;
    }
}
