package com.vellenex.visonicalerts.data.model;

/**
 * A camera video (on_demand_video, alarm_video). path is relative to the server until the adapter
 * prefixes it; the server may send the text "null" for no file yet.
 */
public class VideoFile {

    public String path;
    public Boolean is_closed;
    public String timestamp;
}
