/*
 * Mutable holder filled only through setters, so every field stays null, false or zero until set.
 * Location, closed, process id, audio count, process status, preview path and error message have
 * setters but no getters. Frame progress is read as getImageFramesCount against
 * getTotalExpectedFramesCount, for example 12 of 40 frames.
 */
package com.vellenex.visonicalerts.data.model;

import java.util.List;

/**
 * One camera video put together by the service adapters from its status, frames and file
 * responses; not read from JSON.
 */
public class VideoData {

    private String timestamp;
    private String location;
    /**
     * setFrames keeps the caller's list itself, so later changes to that list show here too.
     */
    private List<String> frames;
    private String path;
    private boolean closed;
    private String processId;
    private int audioFramesCount;
    private int imageFramesCount;
    /**
     * Stays 0 until set, so dividing the image frame count by this value needs a check for zero
     * first.
     */
    private int totalExpectedFramesCount;
    /**
     * Null until setProcessStatus is called; nothing here reads it back.
     */
    private VideoProcessStatus processStatus;
    private String previewPath;
    private String errorMessage;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getFrames() {
        return frames;
    }

    public void setFrames(List<String> frames) {
        this.frames = frames;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setAudioFramesCount(int audioFramesCount) {
        this.audioFramesCount = audioFramesCount;
    }

    public int getImageFramesCount() {
        return imageFramesCount;
    }

    public void setImageFramesCount(int imageFramesCount) {
        this.imageFramesCount = imageFramesCount;
    }

    public int getTotalExpectedFramesCount() {
        return totalExpectedFramesCount;
    }

    public void setTotalExpectedFramesCount(int totalExpectedFramesCount) {
        this.totalExpectedFramesCount = totalExpectedFramesCount;
    }

    public void setProcessStatus(VideoProcessStatus processStatus) {
        this.processStatus = processStatus;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
