/*
 * Receives each non-null camera list a CamerasLoader gets through onSuccess.
 */
package com.vellenex.visonicalerts.module.cameras;

import java.util.List;

public interface OnCamerasLoadedListener {

  void onCamerasLoaded(List<Camera> cameras);

}
