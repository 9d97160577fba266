/*
 * Extracts a readable error message from an HTTP error body, first trying the newer Rest3Error
 * JSON shape and falling back to the older ContentResponse shape. The body is read once into a
 * string so both parsers work on the same text, and any read or parse failure ends in null rather
 * than an exception.
 */
package com.vellenex.visonicalerts.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.vellenex.visonicalerts.data.model.ContentResponse;
import com.vellenex.visonicalerts.data.model.Rest3Error;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class RetrofitUtils {

    public static final String TAG = "RetrofitUtils";

    private RetrofitUtils() {
    }

    /**
     * @param body with the response: either old error message or a new
     * @return the error message, or null if none could be read
     */
    @Nullable
    public static String parseErrorMessage(ResponseBody body) {
        String errorMessage = null;
        try {
            // ResponseBody.string() consumes the body, so it is read only once here and that text
            // is passed to both parsers.
            String string = body.string();
            errorMessage = tryParseNewErrorMessage(string);

            if (errorMessage == null) {
                errorMessage = tryParseOldErrorMessage(string);
            }
        } catch (IOException e) {
            Log.d(TAG, "Can't get string response", e);
        }

        return errorMessage;
    }

    @Nullable
    private static String tryParseOldErrorMessage(String string) {
        String errorMessage;
        Gson gson = new Gson();
        try {
            ContentResponse resp = gson.fromJson(string, ContentResponse.class);
            final Object content = resp.content;
            // Content is turned into text with toString, so a number or JSON object in content
            // still yields a message.
            errorMessage = content == null ? null : content.toString();
        } catch (Exception ex) {
            Log.w(TAG, "Can't parse old error response", ex);
            errorMessage = null;
        }
        return errorMessage;
    }

    @Nullable
    private static String tryParseNewErrorMessage(String string) {
        String errorMessage;
        Gson gson = new Gson();
        try {
            Rest3Error rest3Error = gson.fromJson(string, Rest3Error.class);
            // A null message here makes parseErrorMessage try the older format.
            errorMessage = rest3Error.getErrorMessage();
        } catch (Exception ex) {
            Log.w(TAG, "Can't parse new error response", ex);
            errorMessage = null;
        }
        return errorMessage;
    }

}
