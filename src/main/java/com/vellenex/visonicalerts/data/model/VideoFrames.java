package com.vellenex.visonicalerts.data.model;

import java.util.List;

/**
 * Frame image paths of a camera video, relative to the server.
 */
public class VideoFrames {

    public String timestamp;
    public String location;
    public List<String> frames;
}
