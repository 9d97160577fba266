package com.vellenex.visonicalerts.data.model;

import android.support.annotation.StringRes;

import java.io.File;

/**
 * A downloaded camera video ready to be shared. eventId is -1 for an on-demand video, which has no
 * event description.
 */
public class ShareVideo {

    private final File file;
    private final int eventId;
    private final int eventDescriptionId;
    private final String videoTimestamp;

    public ShareVideo(File file, int eventId, @StringRes int eventDescriptionId, String videoTimestamp) {
        this.file = file;
        this.eventId = eventId;
        this.eventDescriptionId = eventDescriptionId;
        this.videoTimestamp = videoTimestamp;
    }

    public File getFile() {
        return file;
    }

    public int getEventId() {
        return eventId;
    }

    @StringRes
    public int getEventDescriptionId() {
        return eventDescriptionId;
    }

    public String getVideoTimestamp() {
        return videoTimestamp;
    }
}
