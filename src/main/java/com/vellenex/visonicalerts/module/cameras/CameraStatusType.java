/*
 * Broad kind of camera status: busy, error or info.
 */
package com.vellenex.visonicalerts.module.cameras;

public enum CameraStatusType {
  BUSY, ERROR, INFO
}
