package com.vellenex.visonicalerts.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of a camera's video process, sent in lower case like the process statuses.
 */
public enum VideoProcessStatus {
    @SerializedName("start") START,
    @SerializedName("handled") HANDLED,
    @SerializedName("succeeded") SUCCEEDED,
    @SerializedName("failed") FAILED,
    @SerializedName("unknown") UNKNOWN
}
