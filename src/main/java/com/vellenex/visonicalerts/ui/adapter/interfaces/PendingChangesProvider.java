/*
 * Answers whether the device with a given id is being removed.
 */
package com.vellenex.visonicalerts.ui.adapter.interfaces;

public interface PendingChangesProvider {

    boolean isDeviceBeingRemoved(int deviceId);

}
