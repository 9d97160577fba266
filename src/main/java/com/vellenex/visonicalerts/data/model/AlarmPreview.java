package com.vellenex.visonicalerts.data.model;

/**
 * A camera that recorded an alarm event.
 */
public class AlarmPreview {
    public int camera_id;
    public String location;
    public String timestamp;
    /** Server-relative path of the preview image. */
    public String preview_path;
}
