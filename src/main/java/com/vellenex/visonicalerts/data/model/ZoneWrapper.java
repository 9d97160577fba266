package com.vellenex.visonicalerts.data.model;

/**
 * REST 2.0 body naming a zone (remove_keyfob); the zone travels as a string.
 */
public class ZoneWrapper {

    private final String zone;

    public ZoneWrapper(String zone) {
        this.zone = zone;
    }

    public String getZone() {
        return zone;
    }
}
