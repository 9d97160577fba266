/*
 * Shares the camera's current video clip through the sharing provider. It reads the path and
 * timestamp that the load command last stored in the video source. With no path it fails with the
 * "no video yet" message. Cameras with an alarm video status also pass their event and description
 * ids. Execution is synchronous, so the command never reports itself as running.
 */
package com.vellenex.visonicalerts.data.cameras.pir.commands;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.cameras.pir.PirVideoImageSourceProvider;
import com.vellenex.visonicalerts.data.cameras.pir.status.PirCameraAlarmVideoStatus;
import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.module.cameras.CameraCommand;
import com.vellenex.visonicalerts.module.cameras.ImageSourceType;
import com.vellenex.visonicalerts.module.cameras.VideoSharingProvider;

public class ShareVideoCommand extends CameraCommand {

    private final Camera camera;
    private final PirVideoImageSourceProvider videoImageSourceProvider;
    private final VideoSharingProvider videoSharingProvider;

    public ShareVideoCommand(Camera camera, PirVideoImageSourceProvider videoImageSourceProvider, VideoSharingProvider videoSharingProvider) {
        super(camera, R.string.share, R.drawable.ic_share_white_24dp);
        this.camera = camera;
        this.videoImageSourceProvider = videoImageSourceProvider;
        this.videoSharingProvider = videoSharingProvider;
    }

    @Override
    public void execute(Callback callback) {
        callback.onStart();
        // Values are read at execute time, so the most recent load is shared. setVideoResource
        // removes VIDEO_PATH, so the bundled placeholder clip reads as no path here.
        String videoPath = videoImageSourceProvider.getStringProperty(ImageSourceType.VideoKeys.VIDEO_PATH);
        String timestamp = videoImageSourceProvider.getStringProperty(ImageSourceType.VideoKeys.TIMESTAMP);
        if (videoPath == null || videoPath.isEmpty()) {
            callback.onFinish(false, R.string.no_video_yet);
        } else {
            // Only alarm-status cameras carry event ids. Each id falls back to -1 when its key is
            // absent and is passed on as is.
            if (PirCameraAlarmVideoStatus.class.isAssignableFrom(camera.getStatus().getClass())) {
                PirCameraAlarmVideoStatus status = (PirCameraAlarmVideoStatus) camera.getStatus();
                int eventId = status.getIntProperty("com.vellenex.visonicalerts.data.cameras.pir.status.ExtendedCameraStatusKeys.KEY_EVENT_ID", -1);
                int eventDescriptionId = status.getIntProperty("com.vellenex.visonicalerts.data.cameras.pir.status.ExtendedCameraStatusKeys.KEY_EVENT_DESCRIPTION_ID", -1);
                videoSharingProvider.shareVideo(videoPath, timestamp, eventId, eventDescriptionId);
            } else {
                videoSharingProvider.shareVideo(videoPath, timestamp);
            }
            // Success is reported right after handing off to the sharing provider. The outcome of
            // the share itself is not awaited.
            callback.onFinish(true, null);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns false because execute finishes before returning, so the command is never mid-run.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isAction() {
        return false;
    }
}
