/*
 * Combines several CamerasLoaders into one camera view. getCameras merges, filters and groups each
 * loader's current list, while requestLoading starts every loader and the finish listener fires
 * once none is still loading. addCamerasLoader routes each loader's completions to
 * handleCamerasLoaded. The requestingLoading and finishedWhileRequesting flags defer completions
 * that arrive during requestLoading until every loader has been started.
 */
package com.vellenex.visonicalerts.module.cameras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that provides information about cameras.
 * 
 * @see Camera
 */
public class CamerasProvider {
  
  private final List<CamerasLoader> camerasLoaders = new ArrayList<>();
  private final List<CameraFilterStrategy> cameraFilterStrategies = new ArrayList<>();

  private CameraGroupingStrategy cameraGroupingStrategy;
  private OnLoadingFinishedListener onLoadingFinishedListener;
  private boolean requestingLoading;
  private boolean finishedWhileRequesting;
  
  private CamerasProvider() {
  }

  private void setGroupingStrategy(CameraGroupingStrategy cameraGroupingStrategy) {
    this.cameraGroupingStrategy = cameraGroupingStrategy;
  }

  private void addFilterStrategy(CameraFilterStrategy cameraFilterStrategy) {
    if (cameraFilterStrategy != null) {
      cameraFilterStrategies.add(cameraFilterStrategy);
    }
  }

  private void addCamerasLoader(CamerasLoader camerasLoader) {
    if (camerasLoader != null) {
      camerasLoaders.add(camerasLoader);
      camerasLoader.addOnCamerasLoadedListener(this::handleCamerasLoaded);
    }
  }

  final void handleCamerasLoaded(List<Camera> cameras) {
      // Loaders not yet started report not loading, so with loaders A and B, A finishing
      // synchronously would fire the listener before B starts; the flag defers that check until
      // after the loop.
      if (requestingLoading) {
        finishedWhileRequesting = true;
      } else if (!isLoadingCameras() && onLoadingFinishedListener != null) {
        onLoadingFinishedListener.onLoadingFinished();
      }
  }

  /**
   * Merges the filtered cameras of all loaders in loader order, skipping loaders with no list yet.
   * Without a grouping strategy, everything goes under one null key, and no cameras give an empty
   * map. Example: loaders with 2 and 3 cameras, no filters, no grouping give {null: 5 cameras}.
   */
  public Map<String, List<Camera>> getCameras() {
    Map<String, List<Camera>> result = new HashMap<>();
    List<Camera> filteredCameras = new ArrayList<>();
    for (CamerasLoader loader : camerasLoaders) {
      if (loader.getCameras() != null) {
        filteredCameras.addAll(filterCameras(loader.getCameras()));
      }
    }
    if (cameraGroupingStrategy != null) {
      // The strategy's map is used as returned, and an empty filtered list is still passed to
      // group.
      result = cameraGroupingStrategy.group(filteredCameras);
    } else if (!filteredCameras.isEmpty()) {
      result.put(null, filteredCameras);
    }
    return Collections.unmodifiableMap(result);
  }

  private List<Camera> filterCameras(List<Camera> cameras) {
    List<Camera> filterResult = new ArrayList<>();
    // With no filters, every camera passes.
    if (cameraFilterStrategies.isEmpty()) {
      filterResult.addAll(cameras);
      return Collections.unmodifiableList(filterResult);
    }
    // Filters combine as OR: a camera accepted by any filter appears once, ordered by the first
    // filter that accepts it. For example, F1 accepts C2 and F2 accepts C1 and C2, so [C1, C2]
    // gives [C2, C1].
    for (CameraFilterStrategy filterStrategy : cameraFilterStrategies) {
      for (Camera camera : cameras) {
        if (filterStrategy.filter(camera) && !filterResult.contains(camera)) {
          filterResult.add(camera);
        }
      }
    }
    return Collections.unmodifiableList(filterResult);
  }

  public boolean isLoadingCameras() {
    for (CamerasLoader loader : camerasLoaders) {
      if (loader.isLoading()) {
        return true;
      }
    }
    return false;
  }

  public void requestLoading() {
    // Cleared so a completion left over from an earlier request is not replayed.
    finishedWhileRequesting = false;
    requestingLoading = true;
    try {
      for (CamerasLoader loader: camerasLoaders) {
        loader.loadCameras();
      }
    } finally {
      requestingLoading = false;
    }
    if (finishedWhileRequesting) {
      // Replays the deferred completion once every loader has started; it still fires only if none
      // is loading, and the null argument is not read.
      handleCamerasLoaded(null);
    }
  }

  private void setOnLoadingFinishedListener(OnLoadingFinishedListener onLoadingFinishedListener) {
    this.onLoadingFinishedListener = onLoadingFinishedListener;
  }

  public static final class Builder {
    
    /**
     * Created eagerly, and build returns this same instance, so builder calls made after build
     * still change it.
     */
    private final CamerasProvider camerasProvider = new CamerasProvider();

    public Builder addCamerasLoader(CamerasLoader camerasLoader) {
      camerasProvider.addCamerasLoader(camerasLoader);
      return this;
    }
    
    public Builder addFilterStrategy(CameraFilterStrategy cameraFilterStrategy) {
      camerasProvider.addFilterStrategy(cameraFilterStrategy);
      return this;
    }
    
    public Builder setGroupingStrategy(CameraGroupingStrategy cameraGroupingStrategy) {
      camerasProvider.setGroupingStrategy(cameraGroupingStrategy);
      return this;
    }
    
    public CamerasProvider build() {
      return camerasProvider;
    }

    public Builder setOnLoadingFinishedListener(OnLoadingFinishedListener onLoadingFinishedListener) {
      camerasProvider.setOnLoadingFinishedListener(onLoadingFinishedListener);
      return this;
    }
  }

  public interface OnLoadingFinishedListener {
    void onLoadingFinished();
  }
  
}
