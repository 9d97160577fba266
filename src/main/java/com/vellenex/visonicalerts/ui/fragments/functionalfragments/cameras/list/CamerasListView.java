/*
 * Contract for a camera list screen: it takes cameras grouped under string keys plus the selected
 * camera, reports row clicks through one listener, and toggles progress and empty messages.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vellenex.visonicalerts.module.cameras.Camera;

import java.util.List;
import java.util.Map;

public interface CamerasListView {

        void setCameras(@NonNull Map<String, List<Camera>> cameras, Camera selectedCamera);

        void setOnCameraSelectedListener(@Nullable OnCameraSelectedListener cameraSelectedListener);

        boolean hasCameras();

        void setProgressVisible(boolean visible);

        void showNoCamerasMessage(boolean visible);

}
