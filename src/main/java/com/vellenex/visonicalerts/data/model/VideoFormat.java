package com.vellenex.visonicalerts.data.model;

/**
 * Video container asked for; sent as the query value video_format by constant name.
 */
public enum VideoFormat {
    WEBM
}
