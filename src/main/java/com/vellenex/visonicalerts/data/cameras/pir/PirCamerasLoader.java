/*
 * Loads every PIR camera the service lists and builds a PirCamera for each. Each camera gets its
 * own partitions and a status mapped from the server's pre-enroll flag and video process state. No
 * navigation manager is passed, so VOD requests from these cameras do not open a camera view. The
 * result is a read-only list, or null when the call is refused or fails.
 */
package com.vellenex.visonicalerts.data.cameras.pir;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.cameras.UnknownStatus;
import com.vellenex.visonicalerts.data.cameras.pir.status.PirCameraPreEnrolledStatus;
import com.vellenex.visonicalerts.data.cameras.pir.status.PirCameraVodFailedStatus;
import com.vellenex.visonicalerts.data.cameras.pir.status.PirCameraVodInProgressStatus;
import com.vellenex.visonicalerts.data.cameras.pir.status.PirCameraVodSuccededStatus;
import com.vellenex.visonicalerts.data.model.Camera;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.model.VideoProcessStatus;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CamerasLoader;
import com.vellenex.visonicalerts.module.cameras.VideoSharingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Response;

public class PirCamerasLoader extends CamerasLoader {

    private final VellenexService vellenexService;
    private final VideoSharingProvider videoSharingProvider;

    public PirCamerasLoader(VellenexService vellenexService, VideoSharingProvider videoSharingProvider) {
        this.vellenexService = vellenexService;
        this.videoSharingProvider = videoSharingProvider;
    }

    @Override
    protected void doLoad(final Callback callback) {
        // The request runs asynchronously; doLoad returns before either callback method runs.
        vellenexService.cameras().enqueue(new retrofit2.Callback<ListResponse<com.vellenex.visonicalerts.data.model.Camera>>() {
            @Override
            public void onResponse(Call<ListResponse<com.vellenex.visonicalerts.data.model.Camera>> call, Response<ListResponse<com.vellenex.visonicalerts.data.model.Camera>> response) {
                if (response.isSuccessful()) {
                    // content is the server's camera list. Each raw camera becomes one PirCamera,
                    // so an empty list yields an empty, non-null result.
                    List<com.vellenex.visonicalerts.data.model.Camera> rawCameras = response.body().content;
                    List<com.vellenex.visonicalerts.module.cameras.Camera> cameras = new ArrayList<>();

                    HttpUrl url = call.request().url();
                    // Only scheme, host and port are kept, so preview paths are resolved against the
                    // server origin and not the request path.
                    String serverUrl = String.format("%s://%s:%d", url.scheme(), url.host(), url.port());

                    for (com.vellenex.visonicalerts.data.model.Camera rawCamera : rawCameras) {
                        String previewPath = rawCamera.preview_path != null ? serverUrl + rawCamera.preview_path : null;

                        // Unlike alarm cameras, these use the server zone and the camera's own
                        // partitions. A null navigation manager means MakeVodCommand will not call
                        // showCamera.
                        PirCamera cameraModel = new PirCamera(vellenexService, rawCamera.location, rawCamera.zone, rawCamera.timestamp, previewPath,
                                getCameraStatus(rawCamera), rawCamera.getPartitions(), videoSharingProvider, null);
                        cameras.add(cameraModel);
                    }

                    // The list is made read-only before it is reported.
                    callback.onSuccess(Collections.unmodifiableList(cameras));
                } else {
                    // A refused load reports null: loading ends, no list is shown, and the next
                    // poll asks again.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<ListResponse<com.vellenex.visonicalerts.data.model.Camera>> call, Throwable t) {
                // A network failure reports null, the same as a refused response.
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Maps raw camera data to a status object. The pre-enroll flag is checked first and wins
     * whatever the video status says: preenroll true with status FAILED still gives the
     * pre-enrolled status. A null status, or an enum value not listed, gives UnknownStatus.
     */
    private CameraStatus getCameraStatus(com.vellenex.visonicalerts.data.model.Camera camera) {
        CameraStatus cameraStatus;

        if (camera.preenroll) {
            cameraStatus = new PirCameraPreEnrolledStatus();
        } else {
            VideoProcessStatus status = camera.status;
            if (status != null) {
                switch (status) {
                    case FAILED:
                        cameraStatus = new PirCameraVodFailedStatus();
                        break;
                    // HANDLED and START both count as in progress, so a request that is queued and
                    // one that is running look the same.
                    case HANDLED:
                    case START:
                        cameraStatus = new PirCameraVodInProgressStatus();
                        break;
                    case SUCCEEDED:
                        cameraStatus = new PirCameraVodSuccededStatus();
                        break;
                    // This catches any VideoProcessStatus value not named above.
                    default:
                        cameraStatus = new UnknownStatus();
                        break;
                }
            } else {
                cameraStatus = new UnknownStatus();
            }
        }

        return cameraStatus;
    }
}
