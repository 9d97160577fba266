/*
 * Fetches a PIR camera's frames and video and stores them in the camera's two sources. If the
 * camera's status is an extended alarm-video info status, the alarm endpoint is called with the
 * event id and zone. Otherwise the plain endpoint is called with the zone as text. The response's
 * relative frame paths are made absolute against the request's origin before being stored. The
 * isRunning flag is set at start and cleared on every completion path before onFinish is called.
 */
package com.vellenex.visonicalerts.data.cameras.pir.commands;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.cameras.pir.PirImageSourceProvider;
import com.vellenex.visonicalerts.data.cameras.pir.PirVideoImageSourceProvider;
import com.vellenex.visonicalerts.data.model.VideoData;
import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.module.cameras.CameraCommand;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.CameraStatusSubType;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;
import com.vellenex.visonicalerts.module.cameras.ExtendedCameraStatus;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Response;

public class LoadVideoDataCommand extends CameraCommand {

    private final VellenexService vellenexService;
    private final PirVideoImageSourceProvider videoImageSourceProvider;
    private final PirImageSourceProvider pirImageSourceProvider;

    /**
     * This is true from execute until a response or failure arrives. It is not guarded against a
     * second execute while a load is in flight.
     */
    private boolean isRunning;

    public LoadVideoDataCommand(Camera camera, VellenexService vellenexService, PirVideoImageSourceProvider videoImageSourceProvider,
                                PirImageSourceProvider pirImageSourceProvider) {
        super(camera, R.string.unknown, R.drawable.unknown);
        this.vellenexService = vellenexService;
        this.videoImageSourceProvider = videoImageSourceProvider;
        this.pirImageSourceProvider = pirImageSourceProvider;
    }

    @Override
    public void execute(Callback callback) {
        isRunning = true;
        callback.onStart();

        CameraStatus status = getCamera().getStatus();

        // All three checks must pass: the type must be INFO, the subtype ALARM_VIDEO, and the
        // class an ExtendedCameraStatus. The assignability check comes before the cast, so other
        // statuses fall through to the plain request.
        if (CameraStatusType.INFO.equals(status.getType()) &&
                CameraStatusSubType.ALARM_VIDEO.equals(status.getSubType()) &&
                ExtendedCameraStatus.class.isAssignableFrom(status.getClass())) {

            ExtendedCameraStatus extendedStatus = (ExtendedCameraStatus) status;
            // -1 is returned when the status lacks the event-id key, and it is then sent to the
            // service as given.
            int eventId = extendedStatus.getIntProperty("com.vellenex.visonicalerts.data.cameras.pir.status.ExtendedCameraStatusKeys.KEY_EVENT_ID", -1);
            vellenexService.alarmVideoData(eventId, getCamera().getZone()).enqueue(new VideoDataLoadedCallback(callback));
        } else {
            // The plain endpoint takes the zone as a string, for example zone 7 is sent as "7".
            vellenexService.videoData(String.valueOf(getCamera().getZone())).enqueue(new VideoDataLoadedCallback(callback));
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public boolean isAction() {
        return false;
    }

    private final class VideoDataLoadedCallback implements retrofit2.Callback<VideoData> {

        private final Callback callback;

        public VideoDataLoadedCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<VideoData> call, Response<VideoData> response) {
            if (!response.isSuccessful()) {
                isRunning = false;
                try {
                    // The server's error body text becomes the failure message. If reading it
                    // throws, that exception's message is used instead.
                    callback.onFinish(false, response.errorBody().string());
                } catch (IOException e) {
                    callback.onFinish(false, e.getMessage());
                }
            } else {
                VideoData videoData = response.body();
                List<String> frames = videoData.getFrames();
                HttpUrl url = call.request().url();
                // This is the same origin rule as the loaders: scheme, host and the explicit or
                // default port.
                String serverUrl = String.format("%s://%s:%d", url.scheme(), url.host(), url.port());
                if (frames != null) {
                    for (int i = 0; i < frames.size(); i++) {
                        String frame = serverUrl + frames.get(i);
                        frames.set(i, frame);
                    }
                } else {
                    // With no frames, an empty list lets setFramesData run with zero indexed
                    // entries while still writing the counts and notifying.
                    frames = Collections.emptyList();
                }
                // Frames are stored before the video source is updated, and both before onFinish,
                // so the caller sees loaded data on success.
                pirImageSourceProvider.setFramesData(frames, videoData.getImageFramesCount(), videoData.getTotalExpectedFramesCount(), videoData.getTimestamp(), getCamera().getZone());

                String videoPath = videoData.getPath();
                // With no path, a bundled static clip is used as a placeholder. It replaces any
                // VIDEO_PATH of an earlier load, so sharing reports no video yet.
                if (videoPath == null || videoPath.isEmpty()) {
                    videoImageSourceProvider.setVideoResource(R.raw.tv_static);
                } else {
                    videoImageSourceProvider.setVideoData(videoPath, videoData.getTimestamp());
                }

                // The flag is cleared before onFinish, so a callback checking isRunning sees the
                // command as idle.
                isRunning = false;
                callback.onFinish(true, null);
            }
        }

        @Override
        public void onFailure(Call<VideoData> call, Throwable t) {
            isRunning = false;
            callback.onFinish(false, t.getMessage());
        }
    }
}
