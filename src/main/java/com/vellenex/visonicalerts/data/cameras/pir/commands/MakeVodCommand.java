/*
 * Asks the service to start a video-on-demand recording for the camera's zone. A camera whose
 * status type is BUSY is refused locally, with no request sent. On success the caller is notified
 * first. If a navigation manager was supplied, the app then opens that camera's view. Errors are
 * reported through onFinish with a parsed server message or the failure's message.
 */
package com.vellenex.visonicalerts.data.cameras.pir.commands;

import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.data.adapters.VellenexService;
import com.vellenex.visonicalerts.data.model.CameraIdWrapper;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.module.cameras.Camera;
import com.vellenex.visonicalerts.module.cameras.CameraCommand;
import com.vellenex.visonicalerts.module.cameras.CameraStatusType;
import com.vellenex.visonicalerts.ui.NavigationManager;
import com.vellenex.visonicalerts.utils.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Response;

public class MakeVodCommand extends CameraCommand {

    private final VellenexService vellenexService;
    private final NavigationManager navigationManager;
    private boolean isRunning;

    public MakeVodCommand(Camera camera, VellenexService vellenexService, NavigationManager navigationManager) {
        super(camera, R.string.video_on_demand, R.drawable.refresh_animated);
        this.vellenexService = vellenexService;
        this.navigationManager = navigationManager;
    }

    @Override
    public void execute(final Callback callback) {
        isRunning = true;
        callback.onStart();

        // A BUSY camera already has a recording under way, so execute finishes at once with a
        // message string resource rather than asking the server again.
        if (CameraStatusType.BUSY.equals(getCamera().getStatus().getType())) {
            callback.onFinish(false, R.string.video_on_demand_has_already_started);
            isRunning = false;
        } else {
            // The zone is sent as a string camera id inside CameraIdWrapper.
            vellenexService.makeVideo(new CameraIdWrapper(String.valueOf(getCamera().getZone()))).enqueue(new retrofit2.Callback<ContentResponse>() {
                @Override
                public void onResponse(Call<ContentResponse> call, Response<ContentResponse> response) {
                    // The flag is cleared before either onFinish call so the callback sees the
                    // command as idle.
                    isRunning = false;
                    if (!response.isSuccessful()) {
                        // RetrofitUtils extracts a readable message from the error body for the
                        // failure report.
                        String error = RetrofitUtils.parseErrorMessage(response.errorBody());
                        callback.onFinish(false, error);
                    } else {
                        callback.onFinish(true, null);
                        // Navigation happens only for cameras built with a manager;
                        // PirCamerasLoader passes null, PirCamerasAlarmsLoader passes one.
                        if (navigationManager != null) {
                            navigationManager.showCamera(getCamera().getZone());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ContentResponse> call, Throwable t) {
                    isRunning = false;
                    callback.onFinish(false, t.getMessage());
                }
            });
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

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns true: of the three PIR commands, only this one reports itself as an action.
     */
    @Override
    public boolean isAction() {
        return true;
    }
}
