/*
 * Drives the camera player from a CamerasModel. The constructor subscribes to the model's
 * selection and data-loaded callbacks, and setView wires the view's close and source-type
 * listeners back in. setView must run before the model fires a callback, because the handlers use
 * view without a null check.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.player;

import android.support.annotation.NonNull;

import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;
import com.vellenex.visonicalerts.module.cameras.CameraType;
import com.vellenex.visonicalerts.module.cameras.ImageSourceProvider;
import com.vellenex.visonicalerts.module.cameras.ImageSourceType;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.CamerasModel;

public class CameraPlayerPresenter {

    private final CamerasModel model;
    private CameraPlayerView view;
    private Camera selectedCamera;

    public CameraPlayerPresenter(CamerasModel camerasModel) {
        model = camerasModel;
        model.setOnCameraSelectedListener(this::handleCameraSelected);
        model.setOnSelectedCameraDataLoadedListener(this::handleSelectedCameraDataLoaded);
    }

    /**
     * Ignores null and compares zones rather than identity. Example: with zone 3 selected, another
     * camera with zone 3 does nothing, while zone 5 shows the player, starts polling and resets
     * the mode.
     */
    final void handleCameraSelected(final Camera camera) {
        if (camera != null && (selectedCamera == null || camera.getZone() != selectedCamera.getZone())) {
            selectedCamera = camera;
            view.show();
            view.showProgress(true);
            view.setSupportedImageSources(camera.getSupportedImageSourceTypes());
            model.startPollingVideoDataIfNeeded(camera, true);
            view.resetSelectedModeToDefault();
        }
    }

    /**
     * Non-PIR cameras pass an empty timestamp; a PIR camera without the property passes null. BUSY
     * forces the IMAGES provider and the in-progress flag whatever the user picked; other statuses
     * use the view's selected type.
     */
    final void handleSelectedCameraDataLoaded(final Camera camera) {
        String timestamp = "";
        if (CameraType.PIR.equals(camera.getType())) {
            timestamp = camera.getStringProperty("timestamp");
        }
        view.setCameraInfo(camera.getZone(), camera.getLocation(), camera.getStatus(), timestamp);
        CameraStatusType statusType = camera.getStatus().getType();
        switch (statusType) {
            case BUSY:
                view.setMode(camera.getImageSourceProvider(ImageSourceType.IMAGES));
                view.showVodInProgress(true);
                break;
            default:
                view.setMode(camera.getImageSourceProvider(view.getSelectedImageSourceType()));
                view.showVodInProgress(false);
                break;
        }
        view.setCommands(camera.getAvailableCommands());
    }

    public void setView(@NonNull CameraPlayerView view) {
        this.view = view;
        view.setOnCloseListener(this::handleViewClose);
        view.setImageSourceTypeSelectedListener(this::handleImageSourceTypeSelected);
    }

    final void handleImageSourceTypeSelected(final ImageSourceType imageSourceType) {
        final Camera camera = model.getSelectedCamera();
        // Uses the model's selected camera, not the presenter's field, and ignores null or the
        // type already selected.
        if (camera != null && imageSourceType != null && !imageSourceType.equals(view.getSelectedImageSourceType())) {
            view.showProgress(false);
            ImageSourceProvider imageSourceProvider = camera.getImageSourceProvider(imageSourceType);
            view.setMode(imageSourceProvider);
        }
    }

    /**
     * Clearing selectedCamera lets the next selection pass the zone check even for the same zone.
     */
    final void handleViewClose() {
        selectedCamera = null;
        model.stopPollingVideoData();
        model.setSelectedCamera(null);
    }
}
