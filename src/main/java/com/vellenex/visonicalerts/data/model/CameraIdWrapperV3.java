/*
 * Uses the same camera_id key as CameraIdWrapper, but sends the id as a number.
 */
package com.vellenex.visonicalerts.data.model;

public class CameraIdWrapperV3 {
    public int camera_id;

    public CameraIdWrapperV3(int camera_id) {
        this.camera_id = camera_id;
    }
}
