package com.vellenex.visonicalerts.data.model.adapter;

import android.content.res.Resources;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDevice;
import com.vellenex.visonicalerts.ui.adapter.interfaces.AutomationDeviceInfoProvider;
import com.vellenex.visonicalerts.utils.Utils;

/**
 * Shows a REST 3.0 Z-Wave node in the device lists. The node's location comes from the location
 * provider, so getLocation is null, and the node info names no manufacturer.
 */
public class SmartHomeDeviceToProviderAdapter implements AutomationDeviceInfoProvider, SmartHomeDeviceContainer {

    /**
     * Name of a node whose info has not arrived yet.
     */
    private static final String NO_NAME = "%NULL%";

    private final SmartHomeDevice mDevice;

    public SmartHomeDeviceToProviderAdapter(SmartHomeDevice device) {
        mDevice = device;
    }

    @Override
    public SmartHomeDevice getSmartHomeDevice() {
        return mDevice;
    }

    @Override
    public int getId() {
        return mDevice.id;
    }

    @Override
    public String getName() {
        return mDevice.name;
    }

    @Override
    public String getLocation() {
        return null;
    }

    /**
     * The node name, else the product name, else "unknown".
     */
    @Override
    public String getDisplayName(Resources resources) {
        if (!Utils.isBlank(mDevice.name) && !NO_NAME.equals(mDevice.name)) {
            return mDevice.name;
        }
        return mDevice.product != null && !Utils.isBlank(mDevice.product.name)
                ? mDevice.product.name : resources.getString(R.string.unknown);
    }

    @Override
    public String getDisplayType(Resources resources) {
        return Utils.isBlank(mDevice.type) ? resources.getString(R.string.unknown) : mDevice.type;
    }

    @Override
    public HomeAutomationDevice.Type getGlobalType() {
        return HomeAutomationDevice.Type.ZWAVE;
    }

    @Override
    public String getManufacturerName() {
        return null;
    }

    /**
     * "" while the type is unknown, which gets the unknown icon.
     */
    @Override
    public String getType() {
        return mDevice.type == null ? "" : mDevice.type;
    }
}
