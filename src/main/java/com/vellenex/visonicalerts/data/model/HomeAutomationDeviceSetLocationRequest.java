/*
 * A request body setting a device's location id; device_type holds the lowercase type name, so a
 * PGM device sends "pgm" and a Z-Wave one "zwave".
 */
package com.vellenex.visonicalerts.data.model;

public class HomeAutomationDeviceSetLocationRequest {
    public int id;
    public int location;
    /** HomeAutomationDevice.Type.nameInModel(). */
    public String device_type;

    public HomeAutomationDeviceSetLocationRequest(int id, int location, String device_type) {
        this.id = id;
        this.location = location;
        this.device_type = device_type;
    }
}
