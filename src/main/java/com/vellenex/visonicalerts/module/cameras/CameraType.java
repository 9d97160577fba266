/*
 * Kinds of camera reported by getType: PIR or IP.
 */
package com.vellenex.visonicalerts.module.cameras;

public enum CameraType {
  PIR, IP
}
