/*
 * Reads a reply whose result field Gson maps from the lowercase strings succeeded, failed and
 * forbidden onto the Result constants.
 */
package com.vellenex.visonicalerts.data.model;

import com.google.gson.annotations.SerializedName;

public class AllowInstallerResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public enum Result {
        @SerializedName("succeeded") SUCCEEDED,
        @SerializedName("failed") FAILED,
        @SerializedName("forbidden") FORBIDDEN
    }
}
