package com.vellenex.visonicalerts.data.model;

/**
 * Turns the Z-Wave enroll mode on or off; timeout in minutes.
 */
public class EnrollModeRequestBody {
    public boolean enable;
    public int timeout;

    public EnrollModeRequestBody(boolean enable, int timeout) {
        this.enable = enable;
        this.timeout = timeout;
    }
}
