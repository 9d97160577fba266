/*
 * Base for camera loading: loadCameras marks the loader busy and passes subclasses a Callback
 * through doLoad. onSuccess on that callback stores the list, clears the busy flag and notifies
 * each registered listener. One Callback instance is reused for every load.
 */
package com.vellenex.visonicalerts.module.cameras;

import java.util.ArrayList;
import java.util.List;

public abstract class CamerasLoader {

  private final List<OnCamerasLoadedListener> camerasLoadedListeners = new ArrayList<>();
  private final Callback callback = new Callback();
  private List<Camera> cameras;
  private boolean loading;

  public final void addOnCamerasLoadedListener(OnCamerasLoadedListener camerasLoadedListener) {
    if (camerasLoadedListener != null) {
      camerasLoadedListeners.add(camerasLoadedListener);
    }
  }

  public final void removeOnCamerasLoadedListener(OnCamerasLoadedListener camerasLoadedListener) {
    if (camerasLoadedListener != null) {
      camerasLoadedListeners.remove(camerasLoadedListener);
    }
  }

  private void notifyOnCamerasLoadedListeners(List<Camera> loadedCameras) {
    for (OnCamerasLoadedListener listener : camerasLoadedListeners) {
      listener.onCamerasLoaded(loadedCameras);
    }
  }

  public final void loadCameras() {
    // Set before doLoad, so a subclass that calls onSuccess synchronously inside doLoad still ends
    // with loading false.
    loading = true;
    doLoad(callback);
  }

  protected abstract void doLoad(Callback callback);

  public List<Camera> getCameras() {
    return cameras;
  }
  
  public boolean isLoading() {
    return loading;
  }

  public final class Callback {

    public void onSuccess (List<Camera> cameras) {
      CamerasLoader.this.cameras = cameras;
      CamerasLoader.this.loading = false;
      // A null list still clears loading and replaces the stored list, but no listener is told, so
      // CamerasProvider never hears that this loader finished.
      if (cameras != null) {
        notifyOnCamerasLoadedListeners(cameras);
      }
    }
  }
}
