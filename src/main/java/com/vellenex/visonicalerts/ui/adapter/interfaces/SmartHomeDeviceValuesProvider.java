/*
 * Supplies a device's values by id, as SmartHomeDeviceValue or HomeAutomationDevice.Value lists,
 * and reports whether that device awaits an update.
 */
package com.vellenex.visonicalerts.ui.adapter.interfaces;

import com.vellenex.visonicalerts.data.model.HomeAutomationDevice;
import com.vellenex.visonicalerts.data.model.SmartHomeDeviceValue;

import java.util.List;

public interface SmartHomeDeviceValuesProvider {

    List<SmartHomeDeviceValue> getValues(int deviceId);

    List<HomeAutomationDevice.Value> getValuesV4(int deviceId);

    boolean isDeviceWaitingForUpdate(int deviceId);

}
