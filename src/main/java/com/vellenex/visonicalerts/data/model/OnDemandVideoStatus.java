/*
 * Field names match the JSON keys; image_frames_count against total_expected_frames_count shows
 * progress, and VideoData has a setter for each field.
 */
package com.vellenex.visonicalerts.data.model;

/**
 * Progress of a camera's on-demand video (on_demand_video_status).
 */
public class OnDemandVideoStatus {

    public String process_id;
    public int audio_frames_count;
    public int image_frames_count;
    public int total_expected_frames_count;
    public VideoProcessStatus process_status;
    public String preview_path;
    public String error_message;
}
