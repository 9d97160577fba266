/*
 * Reports whether Wi-Fi is enabled and the SSID; JSON fills both fields, which are only read
 * through getters.
 */
package com.vellenex.visonicalerts.data.model;

/**
 * GET 4.0/plink_wifi_status.
 */
public class WifiStatusResponse {

    private boolean enabled;
    private String ssid;

    public boolean isEnabled() {
        return enabled;
    }

    public String getSsid() {
        return ssid;
    }
}
