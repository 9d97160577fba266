/*
 * Finer kind of camera status, with NO_SUBTYPE when none applies.
 */
package com.vellenex.visonicalerts.module.cameras;

public enum CameraStatusSubType {
  NO_SUBTYPE, 
  ALARM_VIDEO, 
  PRE_ENROLL
}
