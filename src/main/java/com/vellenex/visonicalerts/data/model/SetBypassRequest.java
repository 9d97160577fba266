package com.vellenex.visonicalerts.data.model;

/**
 * REST 2.0 bypass body; zone and set ("true"/"false") travel as strings.
 */
public class SetBypassRequest {

    private final String zone;
    private final String set;

    public SetBypassRequest(String zone, String set) {
        this.zone = zone;
        this.set = set;
    }

    public String getZone() {
        return zone;
    }

    public String getSet() {
        return set;
    }
}
