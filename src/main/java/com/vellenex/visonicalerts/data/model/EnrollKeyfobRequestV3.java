/*
 * Has the same zone and device_id fields as EnrollKeyfobRequest, but the zone is an int and the
 * fields are public.
 */
package com.vellenex.visonicalerts.data.model;

public class EnrollKeyfobRequestV3 {
    public int zone;
    public String device_id;

    public EnrollKeyfobRequestV3(int zone, String device_id) {
        this.zone = zone;
        this.device_id = device_id;
    }
}
