/*
 * Sends one enable flag in a request body, set by the constructor.
 */
package com.vellenex.visonicalerts.data.model;

public class EnableWiFiRequest {
    public boolean enable;

    public EnableWiFiRequest(boolean enable) {
        this.enable = enable;
    }
}
