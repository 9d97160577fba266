/*
 * Request body that sets one boolean value on a home automation device, addressed by id, device
 * type, endpoint and instance; field names match the JSON keys, and a null time means the value
 * does not turn back.
 */
package com.vellenex.visonicalerts.data.model;

public class HomeAutomationDeviceSetValueRequestBoolValue {
    public int id;
    public HomeAutomationDevice.Type device_type;
    public boolean value;
    /** Seconds after which the value turns back; null for none. */
    public Integer time;
    public int endpoint;
    public int instance;

    public HomeAutomationDeviceSetValueRequestBoolValue(int id, HomeAutomationDevice.Type device_type,
                                                        boolean value, Integer time, int endpoint,
                                                        int instance) {
        this.id = id;
        this.device_type = device_type;
        this.value = value;
        this.time = time;
        this.endpoint = endpoint;
        this.instance = instance;
    }
}
