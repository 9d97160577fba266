/*
 * Loads the cameras linked to one alarm event. It asks the service for that event's previews and
 * turns each one into a PirCamera. Each camera gets a status that carries the event and
 * description ids, the single ALL partition, and the navigation manager. The result goes to the
 * caller's callback as a read-only list. A refused call or a network failure passes null instead.
 */
package com.vellenex.visonicalerts.data.cameras.pir;

import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.cameras.pir.status.PirCameraAlarmVideoStatus;
import com.vellenex.visonicalerts.data.model.AlarmPreview;
import com.vellenex.visonicalerts.data.model.ListResponse;
import com.vellenex.visonicalerts.data.model.Partition;
import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.module.cameras.CamerasLoader;
import com.vellenex.visonicalerts.module.cameras.VideoSharingProvider;
import com.vellenex.visonicalerts.ui.NavigationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Response;

public class PirCamerasAlarmsLoader extends CamerasLoader {

    private final VellenexService vellenexService;
    private final int eventId;
    private final int eventDescriptionId;
    private final VideoSharingProvider videoSharingProvider;
    private final NavigationManager navigationManager;

    public PirCamerasAlarmsLoader(VellenexService vellenexService, int eventId, int eventDescriptionId, VideoSharingProvider videoSharingProvider, NavigationManager navigationManager) {
        this.vellenexService = vellenexService;
        this.eventId = eventId;
        this.eventDescriptionId = eventDescriptionId;
        this.videoSharingProvider = videoSharingProvider;
        this.navigationManager = navigationManager;
    }

    @Override
    protected void doLoad(final Callback callback) {
        // enqueue runs the request asynchronously, so doLoad returns at once and the result comes
        // later through one of the two methods below.
        vellenexService.alarmPreviews(eventId).enqueue(new retrofit2.Callback<ListResponse<AlarmPreview>>() {
            @Override
            public void onResponse(Call<ListResponse<AlarmPreview>> call, Response<ListResponse<AlarmPreview>> response) {
                if (response.isSuccessful()) {
                    // content is the preview list from the response body. Each entry becomes one
                    // camera, so an empty list gives an empty result, not null.
                    List<AlarmPreview> rawCameras = response.body().content;
                    List<Camera> cameras = new ArrayList<>();

                    HttpUrl url = call.request().url();
                    String serverUrl = String.format("%s://%s:%d", url.scheme(), url.host(), url.port());

                    // One immutable list is shared by every camera; alarm cameras are not split by
                    // partition.
                    List<Partition> partitions = Collections.singletonList(Partition.ALL);
                    for (AlarmPreview rawCamera : rawCameras) {
                        String previewPath = rawCamera.preview_path != null ? serverUrl + rawCamera.preview_path : null;

                        // camera_id is used as the zone. The status built here is what the load
                        // and share commands check to pick the alarm-specific request and sharing
                        // call.
                        PirCamera cameraModel = new PirCamera(vellenexService, rawCamera.location, rawCamera.camera_id, rawCamera.timestamp, previewPath,
                                new PirCameraAlarmVideoStatus(eventId, eventDescriptionId), partitions, videoSharingProvider, navigationManager);

                        cameras.add(cameraModel);
                    }

                    // The list is wrapped read-only before it is handed to the callback.
                    callback.onSuccess(Collections.unmodifiableList(cameras));
                } else {
                    // A refused load reports null: loading ends, no list is shown, and the next
                    // poll asks again.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Call<ListResponse<AlarmPreview>> call, Throwable t) {
                // A network failure is treated the same as a refused response.
                callback.onSuccess(null);
            }
        });
    }
}
