/*
 * Status of a camera as a type, a subtype and an integer message.
 */
package com.vellenex.visonicalerts.module.cameras;

public interface CameraStatus {

  CameraStatusType getType();

  CameraStatusSubType getSubType();

  int getMessage();
  
}
