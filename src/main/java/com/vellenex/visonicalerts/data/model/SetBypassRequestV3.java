/*
 * Bypass body with the zone as a JSON number and set as a boolean, not strings.
 */
package com.vellenex.visonicalerts.data.model;

public class SetBypassRequestV3 {

    public final int zone;
    public final boolean set;

    public SetBypassRequestV3(int zone, boolean set) {
        this.zone = zone;
        this.set = set;
    }
}
