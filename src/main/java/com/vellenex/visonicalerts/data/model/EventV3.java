/*
 * Extends EventV2 with device type, zone and type index; the boxed fields stay null when a reply
 * omits them.
 */
package com.vellenex.visonicalerts.data.model;

public class EventV3 extends EventV2 {
    public DeviceType deviceType;
    public Integer zone;
    /** Index into R.array.events. */
    public Integer typeId;
}
