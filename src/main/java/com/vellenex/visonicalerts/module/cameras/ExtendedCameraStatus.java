/*
 * Camera status that also exposes keyed integer and string properties with defaults.
 */
package com.vellenex.visonicalerts.module.cameras;

public interface ExtendedCameraStatus extends CameraStatus {

  int getIntProperty(String key, int defaultValue);

  String getStringProperty(String key, String defaultValue);

}
