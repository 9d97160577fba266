/*
 * Zone-only body whose zone goes out as a JSON number, unlike the string in ZoneWrapper.
 */
package com.vellenex.visonicalerts.data.model;

public class ZoneWrapperV3 {

    public final int zone;

    public ZoneWrapperV3(int zone) {
        this.zone = zone;
    }
}
