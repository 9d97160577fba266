/*
 * Downloads one video file in the background for sharing. onStartLoading triggers a single
 * forceLoad. loadInBackground then fetches the URL from the arguments with the shared OkHttp
 * client and the stored session token. It streams the body into a cache file and wraps that file
 * with the event id, description id and timestamp from the same arguments.
 */
package com.vellenex.visonicalerts.data.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.vellenex.visonicalerts.data.datamanager.BaseDataManager;
import com.vellenex.visonicalerts.data.model.ShareVideo;
import com.vellenex.visonicalerts.data.prefs.LoginPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the video named by VIDEO_URL into the app's cache and hands it back as a
 * {@link ShareVideo}; null when the download fails. Without arguments it loads nothing.
 */
public class VideoFileLoader extends AsyncTaskLoader<ShareVideo> {

    public static final String VIDEO_URL = "com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_URL";
    public static final String VIDEO_TIMESTAMP = "com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_TIMESTAMP";
    public static final String VIDEO_EVENT_ID = "com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_EVENT_ID";
    public static final String VIDEO_EVENT_DESCRIPTION_ID = "com.vellenex.visonicalerts.data.loader.VideoFileLoader.VIDEO_EVENT_DESCRIPTION_ID";

    private static final String TAG = "VideoFileLoader";

    private final Bundle mArgs;
    private boolean mStarted;

    public VideoFileLoader(Context context, Bundle args) {
        super(context);
        mArgs = args;
    }

    /** Each loader downloads once, so a screen coming back does not share the video again. */
    @Override
    protected void onStartLoading() {
        if (mArgs != null && !mStarted) {
            mStarted = true;
            forceLoad();
        }
    }

    @Override
    public ShareVideo loadInBackground() {
        // mArgs is non-null here, since onStartLoading starts a load only when arguments exist.
        String url = mArgs.getString(VIDEO_URL);
        // Prefers the external cache and falls back to the internal one when getExternalCacheDir
        // returns null, e.g. when external storage is unavailable.
        File directory = getContext().getExternalCacheDir() != null
                ? getContext().getExternalCacheDir() : getContext().getCacheDir();
        // The file is named by the URL's last path segment, so a later download with the same
        // segment overwrites the earlier file.
        File file = new File(directory, Uri.parse(url).getLastPathSegment());
        Request.Builder request = new Request.Builder().url(url);
        // The Session-Token header is added only when a token is stored; otherwise the request
        // goes out without it.
        String token = LoginPrefs.getInstance(getContext()).getSessionToken();
        if (token != null) {
            request.header("Session-Token", token);
        }
        // try-with-resources closes the response on every path, including the early null return.
        try (Response response = BaseDataManager.getOkHttpClient().newCall(request.build()).execute()) {
            // A non-2xx status returns null before any file is opened, the same result a network
            // or write failure gives.
            if (!response.isSuccessful()) {
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Can't download " + url, e);
            return null;
        }
        // Missing id arguments default to -1, and a missing timestamp gives null.
        return new ShareVideo(file, mArgs.getInt(VIDEO_EVENT_ID, -1),
                mArgs.getInt(VIDEO_EVENT_DESCRIPTION_ID, -1), mArgs.getString(VIDEO_TIMESTAMP));
    }
}
