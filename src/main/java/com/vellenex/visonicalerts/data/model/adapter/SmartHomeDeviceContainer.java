package com.vellenex.visonicalerts.data.model.adapter;

import com.vellenex.visonicalerts.data.model.SmartHomeDevice;

/**
 * A device list item backed by a REST 3.0 Z-Wave node description.
 */
public interface SmartHomeDeviceContainer {

    SmartHomeDevice getSmartHomeDevice();
}
