/*
 * Exposes a device value as text, plus the endpoint and instance it belongs to.
 */
package com.vellenex.visonicalerts.ui.models.interfaces;

public interface HomeDeviceValue {
    String getValueString();

    int getEndpoint();

    int getInstance();

}
