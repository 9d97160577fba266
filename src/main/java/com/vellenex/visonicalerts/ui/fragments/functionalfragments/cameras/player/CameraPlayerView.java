/*
 * Player screen operations the presenter calls: show and close, camera info and commands, the
 * image source mode through an ImageSourceProvider, and listeners that report source picks and
 * closing.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.player;

import android.support.annotation.Nullable;

import com.vellenex.visonicalerts.module.cameras.CameraCommand;
import com.vellenex.visonicalerts.module.cameras.CameraStatus;
import com.vellenex.visonicalerts.module.cameras.ImageSourceProvider;
import com.vellenex.visonicalerts.module.cameras.ImageSourceType;

import java.util.Set;

public interface CameraPlayerView {

    void close();

    void setSupportedImageSources(Set<ImageSourceType> supportedImageSources);

    void setCameraInfo(int zone, String location, CameraStatus status, String timestamp);

    void setCommands(Set<CameraCommand> availableCommands);

    void showProgress(boolean show);

    void setMode(ImageSourceProvider provider);

    void showVodInProgress(boolean show);

    ImageSourceType getSelectedImageSourceType();

    void resetSelectedModeToDefault();

    void setImageSourceTypeSelectedListener(@Nullable OnImageSourceTypeSelectedListener listener);

    void setOnCloseListener(Runnable callback);

    void show();

    /**
     * Reports the user's source pick; the presenter ignores null and the type already selected.
     */
    @FunctionalInterface
    interface OnImageSourceTypeSelectedListener {
        void onImageSourceTypeSelected(ImageSourceType newImageSourceType);
    }
}
