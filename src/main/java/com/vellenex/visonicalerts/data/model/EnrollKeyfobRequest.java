/*
 * Carries the zone and the device id, both as text, in private fields read through getters;
 * EnrollKeyfobRequestV3 sends the zone as a number.
 */
package com.vellenex.visonicalerts.data.model;

public class EnrollKeyfobRequest {
    private String zone;
    private String device_id;

    public EnrollKeyfobRequest(String zone, String device_id) {
        this.zone = zone;
        this.device_id = device_id;
    }

    public String getZone() {
        return zone;
    }

    public String getDeviceId() {
        return device_id;
    }
}
