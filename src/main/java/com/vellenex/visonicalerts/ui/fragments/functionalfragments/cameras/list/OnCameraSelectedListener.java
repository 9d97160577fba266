package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.list;

import com.vellenex.visonicalerts.module.cameras.Camera;

/**
 * Camera selection callback to attach to a single camera view holder
 */
@FunctionalInterface
public interface OnCameraSelectedListener {
    /**
     * Gets the camera last bound to the clicked row, or null if none was bound.
     */
    void onCameraSelected(final Camera camera);
}
