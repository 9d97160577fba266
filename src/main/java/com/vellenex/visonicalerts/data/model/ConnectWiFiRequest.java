/*
 * Carries a network name and password as the ssid and password fields of a request body.
 */
package com.vellenex.visonicalerts.data.model;

public class ConnectWiFiRequest {
    public String ssid;
    public String password;

    public ConnectWiFiRequest(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }
}
