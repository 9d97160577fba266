/*
 * Keeps the state behind a cameras screen. It builds a CamerasProvider with a single loader,
 * picked by whether an event id was given, and schedules cameras requests through the executor.
 * When loading finishes it matches the preselected zone and hands the grouped cameras to a
 * listener. It also tracks one selected camera, and while that camera's status is BUSY it
 * schedules video-data loads under a cancellation handler. Listeners must be set before results
 * arrive to receive them, and startPollingCamerasList must run before stopPollingCamerasList.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.cameras.pir.PirCamerasAlarmsLoader;
import com.vellenex.visonicalerts.data.cameras.pir.PirCamerasLoader;
import com.vellenex.visonicalerts.data.cameras.pir.commands.LoadVideoDataCommand;
import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.module.cameras.CameraCommand;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;
import com.vellenex.visonicalerts.module.cameras.CamerasProvider;
import com.vellenex.visonicalerts.module.cameras.VideoSharingProvider;
import com.vellenex.visonicalerts.ui.NavigationManager;
import com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list.OnCameraSelectedListener;
import com.vellenex.visonicalerts.utils.BackgroundTaskExecutor;
import com.vellenex.visonicalerts.utils.CancellationHandler;

import java.util.List;
import java.util.Map;

public class CamerasModel {

    private final CamerasProvider camerasProvider;
    private final BackgroundTaskExecutor executor;

    private CancellationHandler loadCamerasCancellationHandler;
    private CancellationHandler videoDataLoadCancellationHandler;

    private OnCamerasLoadedListener onCamerasLoadedListener;
    private OnCameraSelectedListener onCameraSelectedListener;
    private OnSelectedCameraDataLoadedListener onSelectedCameraDataLoaded;

    /**
     * Zone to auto-select when cameras arrive, or -1 for none; it is reset to -1 after a match so
     * that reloads don't select it again.
     */
    private int selectedCameraId = -1;

    /**
     * True from scheduling a video-data load for a BUSY camera until stopPollingVideoData cancels
     * it; this keeps a second load from being scheduled meanwhile.
     */
    private boolean videoDataPollingRunning;

    private Camera selectedCamera;
    private Map<String, List<Camera>> cameras;

    public CamerasModel(VellenexService vellenexService, BackgroundTaskExecutor executor, int eventId, int eventDescriptionId, VideoSharingProvider videoSharingProvider, int selectedCameraId, NavigationManager navigationManager) {
        this.selectedCameraId = selectedCameraId;

        CamerasProvider.Builder builder = new CamerasProvider.Builder();
        // A positive eventId loads cameras for that alarm event; zero or a negative value loads
        // the plain camera list.
        if (eventId > 0) {
            builder.addCamerasLoader(new PirCamerasAlarmsLoader(vellenexService, eventId, eventDescriptionId, videoSharingProvider, navigationManager));
        } else {
            builder.addCamerasLoader(new PirCamerasLoader(vellenexService, videoSharingProvider));
        }

        // Each load the provider finishes is routed into handleCamerasLoaded.
        camerasProvider = builder.setOnLoadingFinishedListener(
                new CamerasProvider.OnLoadingFinishedListener() {
                    @Override
                    public void onLoadingFinished() {
                        handleCamerasLoaded();
                    }
                }
        ).build();

        this.executor = executor;
    }

    /**
     * Walks every camera in every group. With selectedCameraId 3, the camera in zone 3 is
     * announced as selected. Otherwise a camera whose zone equals the current selection's zone
     * gets its polling re-evaluated with the fresh object, without a forced load.
     */
    final void handleCamerasLoaded() {
        cameras = camerasProvider.getCameras();
        for (Map.Entry<String, List<Camera>> group : cameras.entrySet()) {
            for (Camera entry : group.getValue()) {
                if (entry.getZone() == selectedCameraId) {
                    notifyCameraSelected(entry);
                    selectedCameraId = -1;
                } else if (selectedCamera != null && entry.getZone() == selectedCamera.getZone()) {
                    startPollingVideoDataIfNeeded(entry, false);
                }
            }
        }

        if (onCamerasLoadedListener != null) {
            onCamerasLoadedListener.onCamerasLoadFinished(cameras);
        }
    }

    public void setOnCamerasLoadedListener(OnCamerasLoadedListener loadedListener) {
        this.onCamerasLoadedListener = loadedListener;
    }

    /**
     * Schedules loading of the cameras list.
     */
    public void startPollingCamerasList() {
        // A new handler replaces the previous one each call, so stopPollingCamerasList cancels
        // only the latest schedule and finds the field null if this was never called.
        loadCamerasCancellationHandler = new CancellationHandler();

        executor.schedule(new Runnable() {
            @Override
            public void run() {
                requestCameras();
            }
        }, 5000, loadCamerasCancellationHandler);
    }

    final void requestCameras() {
        // If a load is already in progress nothing happens, so no second load and no second
        // onCamerasLoadStarted is triggered.
        if (!camerasProvider.isLoadingCameras()) {
            if (onCamerasLoadedListener != null) {
                onCamerasLoadedListener.onCamerasLoadStarted();
            }

            camerasProvider.requestLoading();
        }
    }

    public void stopPollingCamerasList() {
        loadCamerasCancellationHandler.cancel();
    }

    public void setOnCameraSelectedListener(OnCameraSelectedListener listener) {
        onCameraSelectedListener = listener;
    }

    private void notifyCameraSelected(Camera camera) {
        if (onCameraSelectedListener != null) {
            onCameraSelectedListener.onCameraSelected(camera);
        }
    }

    /**
     * Stops video data polling, sets the selected camera
     * and notifies the camera selection listener.
     */
    public void setSelectedCamera(Camera camera) {
        // Pending loads for the previous camera are cancelled before the selection changes.
        stopPollingVideoData();
        this.selectedCamera = camera;
        notifyCameraSelected(camera);
    }

    public Camera getSelectedCamera() {
        return selectedCamera;
    }

    /**
     * If the camera is not null, loads its video data when requested, and
     * if the camera is busy, starts polling its video data,
     * otherwise, if polling was running, stops it and loads the data once.
     */
    public void startPollingVideoDataIfNeeded(final Camera camera, boolean forceLoadVideoData) {
        // A null camera does nothing, which covers resumePollingVideoData when nothing is
        // selected.
        if (camera != null) {
            if (forceLoadVideoData) {
                doLoadVideoData(camera);
            }

            // A BUSY camera schedules a load only if none is pending yet.
            if (camera.getStatus().getType().equals(CameraStatusType.BUSY) &&
                    !videoDataPollingRunning) {

                videoDataPollingRunning = true;
                videoDataLoadCancellationHandler = new CancellationHandler();
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        doLoadVideoData(camera);
                    }
                }, 5000, videoDataLoadCancellationHandler);
            }

            // A camera that stopped being BUSY while a load was pending has the pending load
            // cancelled and its data loaded once directly, so its final state is fetched.
            if (!camera.getStatus().getType().equals(CameraStatusType.BUSY) &&
                    videoDataPollingRunning) {

                stopPollingVideoData();
                doLoadVideoData(camera);
            }
        }
    }

    public void stopPollingVideoData() {
        // Acts only on an existing, not yet cancelled handler, and only here is the running flag
        // cleared.
        if (videoDataLoadCancellationHandler != null &&
                !videoDataLoadCancellationHandler.isCanceled()) {

            videoDataLoadCancellationHandler.cancel();
            videoDataPollingRunning = false;
        }
    }

    /**
     * Failures are ignored. On success, selectedCamera is replaced only when a data-loaded
     * listener is set and the camera still matches the current selection's zone.
     */
    private void doLoadVideoData(final Camera camera) {
        // The camera's LoadVideoDataCommand runs the load, and both onFinish overloads funnel into
        // handleFinish.
        camera.getCommand(LoadVideoDataCommand.class).execute(new CameraCommand.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(boolean isSuccess, String errorMessage) {
                handleFinish(isSuccess);
            }

            private void handleFinish(boolean isSuccess) {
                if (isSuccess) {
                    if (onSelectedCameraDataLoaded != null &&
                            (selectedCamera == null || selectedCamera.getZone() == camera.getZone())) {
                        selectedCamera = camera;
                        onSelectedCameraDataLoaded.onVideoDataLoaded(camera);
                    }
                }
            }

            @Override
            public void onFinish(boolean isSuccess, int errorResourceId) {
                handleFinish(isSuccess);
            }
        });
    }

    public void setOnSelectedCameraDataLoadedListener(OnSelectedCameraDataLoadedListener listener) {
        onSelectedCameraDataLoaded = listener;
    }

    public void resumePollingVideoData() {
        // Forces a load for the current selection and then decides whether to keep loading it.
        startPollingVideoDataIfNeeded(getSelectedCamera(), true);
    }

    /**
     * onCamerasLoadStarted fires just before the provider is asked to load; onCamerasLoadFinished
     * fires after the preselection has been applied.
     */
    public interface OnCamerasLoadedListener {
        void onCamerasLoadStarted();
        void onCamerasLoadFinished(Map<String, List<Camera>> cameras);
    }

    public interface OnSelectedCameraDataLoadedListener {
        void onVideoDataLoaded(Camera selectedCamera);
    }
}
