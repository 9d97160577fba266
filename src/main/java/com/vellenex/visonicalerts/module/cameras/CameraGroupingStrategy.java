package com.vellenex.visonicalerts.module.cameras;

import java.util.List;
import java.util.Map;

/**
 * Group cameras before displaying by the provider.
 *
 * @see CamerasProvider
 * @see Camera
 */
public interface CameraGroupingStrategy {
  
  String getGroupName();

  /**
   * Keys are group names; CamerasProvider returns this map wrapped read-only.
   */
  Map<String, List<Camera>> group(List<Camera> cameraList);

}
