/*
 * Names the device to remove by zone number and device kind; the kind goes out by its constant
 * name.
 */
package com.vellenex.visonicalerts.data.model;

/**
 * Body of POST 4.0/remove_device.
 */
public class RemoveDeviceRequest {

    public final int zone;
    public final RemoveDeviceType device_type;

    public RemoveDeviceRequest(int zone, RemoveDeviceType deviceType) {
        this.zone = zone;
        this.device_type = deviceType;
    }

    public enum RemoveDeviceType {
        PGM, HARDWIRED_IOV
    }
}
