/*
 * Pairs a device id string with the zone number it is to take, as a request body.
 */
package com.vellenex.visonicalerts.data.model;

public class EnrollDeviceRequest {
    public String device_id;
    public int zone;

    public EnrollDeviceRequest(String device_id, int zone) {
        this.device_id = device_id;
        this.zone = zone;
    }
}
