/*
 * Supplies the comment text for the device with a given id.
 */
package com.vellenex.visonicalerts.ui.adapter.interfaces;

public interface SmartHomeDeviceCommentProvider {

    String getComment(int deviceId);

}
