/*
 * Wraps a camera id as text under the camera_id key of a request body.
 */
package com.vellenex.visonicalerts.data.model;

public class CameraIdWrapper {
    public String camera_id;

    public CameraIdWrapper(String camera_id) {
        this.camera_id = camera_id;
    }
}
