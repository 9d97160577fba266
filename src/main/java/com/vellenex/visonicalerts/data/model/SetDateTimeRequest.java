/*
 * Body carrying a date and time as text under the key time.
 */
package com.vellenex.visonicalerts.data.model;

public class SetDateTimeRequest {

    public final String time;

    public SetDateTimeRequest(String time) {
        this.time = time;
    }
}
