package com.vellenex.visonicalerts.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * One entry of GET 3.0/process_status.
 */
public class ProcessStatusResponse {

    private ProcessStatus status;

    public ProcessStatus getStatus() {
        return status;
    }

    /**
     * Sent in lower case. toString gives that wire form, which is what Process.Status.fromString
     * reads.
     */
    public enum ProcessStatus {
        @SerializedName("start") START,
        @SerializedName("handled") HANDLED,
        @SerializedName("succeeded") SUCCEEDED,
        @SerializedName("failed") FAILED,
        @SerializedName("unknown") UNKNOWN;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }
}
