/*
 * Connects CamerasModel to a CamerasListView. It registers itself as the model's load listener,
 * forwards taps from the view into the model's selection, and toggles the progress bar and the
 * empty message on load events. setView must be called before any load event arrives, because both
 * callbacks use view without checking it for null.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list;

import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.CamerasModel;

import java.util.List;
import java.util.Map;

public class CameraListPresenter implements CamerasModel.OnCamerasLoadedListener {

  private final CamerasModel camerasModel;
  private CamerasListView view;

  public CameraListPresenter(CamerasModel camerasModel) {
    this.camerasModel = camerasModel;
    camerasModel.setOnCamerasLoadedListener(this);
  }

    public void setView(CamerasListView view) {
        this.view = view;
        view.setOnCameraSelectedListener(
                new OnCameraSelectedListener() {
                    @Override
                    public void onCameraSelected(Camera camera) {
                        handleCameraSelected(camera);
                    }
                }
        );
    }

  final void handleCameraSelected(Camera camera) {
    camerasModel.setSelectedCamera(camera);
  }

  @Override
  public void onCamerasLoadFinished(Map<String, List<Camera>> cameras) {
    // A null or empty map only shows the empty message and leaves the list content as it was.
    if (cameras == null || cameras.isEmpty()) {
      view.showNoCamerasMessage(true);
    } else {
      view.showNoCamerasMessage(false);
      view.setCameras(cameras, camerasModel.getSelectedCamera());
    }

    view.setProgressVisible(false);
  }

  @Override
  public void onCamerasLoadStarted() {
    // Progress is shown only before any cameras have been displayed, so reloading an existing list
    // doesn't bring the spinner back.
    if (!view.hasCameras()) {
      view.setProgressVisible(true);
    }
  }
}
