package com.vellenex.visonicalerts.module.cameras;

/**
 * Filter cameras before displaying by the provider.
 *
 * @see CamerasProvider
 * @see Camera
 */
public interface CameraFilterStrategy {

  /**
   * Return true to keep the camera in CamerasProvider's result.
   */
  boolean filter(Camera camera);
  String getFilterName();
  
}
